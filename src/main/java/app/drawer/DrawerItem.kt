/*
 * Defines the navigation drawer entries, each with a drawable, a string resource, an optional
 * literal title and an id string. Entries without state are singleton data objects, and screen
 * entries are data classes holding a default route. The companion turns three flags into the
 * visible list in a fixed order.
 */
package app.drawer

import com.vpnplanet.free.uikit.R

sealed class DrawerItem(
    val iconRes: Int,
    val titleRes: Int,
    val title: String? = null,
    val id: String
) {
    data object Rate : DrawerItem(
        iconRes = R.drawable.A,
        titleRes = R.string.B2,
        id = "id_drawer_menu_item_rate"
    )

    data object Share : DrawerItem(
        iconRes = R.drawable.C,
        titleRes = R.string.i2,
        id = "id_drawer_menu_item_share"
    )

    data object SendLog : DrawerItem(
        iconRes = R.drawable.g,
        titleRes = R.string.f2,
        title = "Send logs",
        id = "id_drawer_menu_item_send_logs"
    )

    data class Subscription(
        private val route: String = "subscription_screen_route"
    ) : DrawerItem(
        iconRes = R.drawable.D,
        titleRes = R.string.j2,
        id = "id_drawer_menu_item_subscription"
    )

    data class Settings(
        val route: String = "settings_screen_route"
    ) : DrawerItem(
        iconRes = R.drawable.B,
        titleRes = R.string.h2,
        id = "id_drawer_menu_item_settings"
    )

    data class About(
        val route: String = "about_screen_route"
    ) : DrawerItem(
        iconRes = R.drawable.y,
        titleRes = R.string.f2,
        id = "id_drawer_menu_item_about"
    )

    data class Faq(
        val route: String = "faq_screen_route"
    ) : DrawerItem(
        iconRes = R.drawable.z,
        titleRes = R.string.g2,
        id = "id_drawer_menu_item_faq"
    )

    companion object {

        /**
         * Only the subscription, share and log entries depend on flags. For example,
         * hasSubscription = true, hideShare = true and showLogs = false give Settings, Faq, Rate
         * and About. The opposite flags give all seven entries.
         */
        fun buildItems(
            hasSubscription: Boolean,
            hideShare: Boolean,
            showLogs: Boolean
        ): List<DrawerItem> {
            return buildList {
                add(Settings())
                if (!hasSubscription) add(Subscription())
                add(Faq())
                add(Rate)
                if (!hideShare) add(Share)
                add(About())
                if (showLogs) add(SendLog)
            }
        }
    }
}

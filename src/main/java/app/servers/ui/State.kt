/*
 * Holds the immutable state of a server-selection screen: search query, account and subscription
 * details, server and category lists, offers, and flags for sheets, dialogs and banners. Updates
 * are made by building new instances.
 */
package app.servers.ui

import app.util.ConfigList
import app.util.Lists
import app.util.Offers
import com.brivofen.globalconfig.build.FlavorBuildType
import com.vpnplanet.free.uikit.R

/**
 * The defaults give one Torrenting category with no servers. selectedServer defaults from
 * uiServers.firstOrNull() only at construction, because copy() passes the existing selection
 * instead of recomputing it.
 */
data class State(
    val query: String = "",
    val hasPremium: Boolean = false,
    val email: String = "",
    val isLoading: Boolean = false,
    val uiServers: ConfigList<ServerItem> = Lists.empty(),
    val uiCategories: ConfigList<ServerCategoryPack> = Lists.of(ServerCategoryPack(image = R.drawable.g , title = R.string.L1, category = UiCategory.Torrenting, servers = Lists.empty())),
    val selectedServer: ServerItem? = uiServers.firstOrNull(),
    val domain: DomainHolder = DomainHolder(),
    val showRecommended: Boolean = false,
    val offers: Offers = Lists.empty(),
    val premiumBenefitsSheetVisibility: Boolean = false,
    val flavorBuildType: FlavorBuildType = FlavorBuildType.FREE_APK,
    val orderId: String = "",
    val subscriptionId: String = "",
    val isRecurring: Boolean = false,
    val shouldShowVerificationFailureDialog: Boolean = false,
    val welvaLinVisibility: Boolean = false,
    val showUpgradeBanner: Boolean = false,
)

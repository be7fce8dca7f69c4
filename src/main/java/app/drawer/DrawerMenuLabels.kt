/*
 * Defines eight fixed label entries, each naming up to three string resources, with unused slots
 * left null.
 */
package app.drawer

import com.vpnplanet.free.uikit.R

sealed class DrawerMenuLabels(
    val primaryRes: Int? = null,
    val secondaryRes: Int? = null,
    val tertiaryRes: Int? = null
) {
    data object Item1 : DrawerMenuLabels(
        primaryRes = R.string.A
    )

    data object Item2 : DrawerMenuLabels(
        primaryRes = R.string.E
    )

    data object Item3 : DrawerMenuLabels(
        primaryRes = R.string.y
    )

    /**
     * This is the only entry that fills all three slots. Every other entry sets primaryRes alone,
     * so code that reads secondaryRes or tertiaryRes must handle null.
     */
    data object Item4 : DrawerMenuLabels(
        primaryRes = R.string.M,
        secondaryRes = R.string.w,
        tertiaryRes = R.string.I
    )

    data object Item5 : DrawerMenuLabels(
        primaryRes = R.string.F
    )

    data object Item6 : DrawerMenuLabels(
        primaryRes = R.string.K
    )

    data object Item7 : DrawerMenuLabels(
        primaryRes = R.string.L
    )

    data object Item8 : DrawerMenuLabels(
        primaryRes = R.string.t
    )

    companion object {
        /**
         * The companion builds this list once, when it is initialised, in Item1 to Item8 order.
         */
        val items: List<DrawerMenuLabels> = buildList {
            add(Item1)
            add(Item2)
            add(Item3)
            add(Item4)
            add(Item5)
            add(Item6)
            add(Item7)
            add(Item8)
        }
    }
}

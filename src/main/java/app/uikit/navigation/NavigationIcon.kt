/*
 * Describes one tappable bar icon: its drawable, tint colour, test tag and click callback.
 */
package app.uikit.navigation

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class NavigationIcon(
    val testId: String,
    @DrawableRes val resource: Int,
    @ColorRes val color: Int,
    val action: () -> Unit,
)

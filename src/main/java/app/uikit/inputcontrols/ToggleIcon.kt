package app.uikit.inputcontrols

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * A drawable with the colour resource it is tinted with.
 */
data class ToggleIcon(
    @DrawableRes val icon: Int,
    @ColorRes val tint: Int,
)

package app.uikit.inputcontrols

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.vpnplanet.free.uikit.R

/**
 * Holds a drawable resource id and a colour resource id, each with a default.
 */
data class CustomMenuButtonIcon(
    @DrawableRes val value: Int = R.drawable.U,
    @ColorRes val colorRes: Int = R.color.p
)

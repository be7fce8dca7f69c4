/*
 * Bundles an end icon's drawable and color resource IDs, defaulting to ic_server_end and accent,
 * with a testId and an optional click handler.
 */
package app.uikit.inputcontrols

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.vpnplanet.free.uikit.R

data class ServerEndIconState(
    val testId: String,
    @DrawableRes val resource: Int = R.drawable.ic_server_end,
    @ColorRes val colorRes: Int = R.color.accent,
    val onClick: (() -> Unit)? = null,
)

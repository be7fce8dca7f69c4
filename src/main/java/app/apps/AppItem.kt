package app.apps

import androidx.compose.ui.graphics.ImageBitmap

/**
 * An app as the excluded-apps screens show it; [isExcluded] means its traffic bypasses the VPN.
 */
data class AppItem(
    val packageName: String,
    val name: String,
    val icon: ImageBitmap,
    val isExcluded: Boolean,
) {
    val isExcepted: Boolean get() = isExcluded
}

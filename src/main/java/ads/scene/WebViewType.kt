/*
 * Serializable scene kind; only the JSON name WebView is decoded.
 */
package ads.scene

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class WebViewType {
    @SerialName("WebView")
    WEB_VIEW,
}

package ads.scene

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import mraid.MraidEnv

/**
 * Contains web view specific scene details
 *
 */
@Serializable
@SerialName("WebView")
public data class WebViewScene(
    override val type: WebViewType? = WebViewType.WEB_VIEW,
    val baseUrl: String? = null,
    val html: String? = null,
    val timeoutMsec: Long? = null,
    val template: List<Element>? = null,
    val skadn: Domain? = null,
    val aak: BidExtAak? = null,
    val mraidEnv: MraidEnv? = null,
    val clickBrowser: RenderMode? = null,
) : BaseScene()

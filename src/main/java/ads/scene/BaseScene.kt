package ads.scene

import kotlinx.serialization.Serializable

/** One scene of an ad, as the bid response lists them; the kind is named by `type`. */
@Serializable
sealed class BaseScene {
    abstract val type: WebViewType?
}

package ads.scene

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What a template button does when tapped. */
@Serializable
enum class Action {
    @SerialName("close")
    CLOSE,
}

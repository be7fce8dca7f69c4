/*
 * Serializable button kinds, decoded from the JSON names Button and AdChoicesOverlay.
 */
package ads.scene

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ButtonType {
    @SerialName("Button")
    BUTTON,

    @SerialName("AdChoicesOverlay")
    AD_CHOICES_OVERLAY,
}

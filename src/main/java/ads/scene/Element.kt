/*
 * Sealed serializable base that gives every scene element, ButtonProps included, an optional size,
 * position list, four margins, and visibility with a millisecond delay.
 */
package ads.scene

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solrivia.mobile.ads.scene.Element")
sealed class Element(
    val size: Size? = null,
    val position: List<Position>? = null,
    val marginTop: Double? = null,
    val marginRight: Double? = null,
    val marginBottom: Double? = null,
    val marginLeft: Double? = null,
    val visible: Boolean? = null,
    val visibleDelayMs: Long? = null,
) {
    abstract val type: ButtonType?
}

package ads.scene

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Where a template element sits in its scene; several combine. */
@Serializable
enum class Position {
    @SerialName("top")
    TOP,

    @SerialName("right")
    RIGHT,

    @SerialName("bottom")
    BOTTOM,

    @SerialName("left")
    LEFT,

    @SerialName("centerVertical")
    CENTER_VERTICAL,

    @SerialName("centerHorizontal")
    CENTER_HORIZONTAL,
}

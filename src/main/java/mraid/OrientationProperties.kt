/*
 * Describes an orientation setting for kotlinx serialization, with qualified serial names for the
 * class and the enum; the enum values are written as the lowercase strings portrait, landscape and
 * none, and the nullable allowOrientationChange defaults to true.
 */
package mraid

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solrivia.mobile.ads.mraid.OrientationProperties")
data class OrientationProperties(
    val allowOrientationChange: Boolean? = true,
    val forceOrientation: Orientation
) {
    @Serializable
    @SerialName("com.solrivia.mobile.ads.mraid.OrientationProperties.Orientation")
    enum class Orientation {
        @SerialName("portrait")
        PORTRAIT,
        @SerialName("landscape")
        LANDSCAPE,
        @SerialName("none")
        NONE
    }

    companion object
}

/*
 * Serializable RGBA colour whose channels use the short keys r, g, b and a.
 */
package ads.scene

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solrivia.mobile.ads.scene.Color")
data class Color2(
    @SerialName("r") val red: Double? = null,
    @SerialName("g") val green: Double? = null,
    @SerialName("b") val blue: Double? = null,
    @SerialName("a") val alpha: Double? = 1.0,
) {
    /**
     * Prints under the name Color, not Color2.
     */
    override fun toString(): String = "Color(r=$red, g=$green, b=$blue, a=$alpha)"
}

package ads.scene

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Contains height and width of a size
 *
 */
@Serializable
@SerialName("com.solrivia.mobile.ads.scene.Size")
public data class Size(
    val width: Double? = null,
    val height: Double? = null,
) {
    /**
     * Empty companion lets other code attach extension functions to Size.Companion.
     */
    public companion object
}

/*
 * A serializable pair of integer width and height for an ad.
 */
package ads

import kotlinx.serialization.Serializable

@Serializable
data class AdSize(val width: Int, val height: Int)

/*
 * Bundles five required strings, including name, email and platform, into one serializable FAQ
 * request.
 */
package network.client.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brivofen.network.client.entity.FaqRequest")
data class FaqRequest(
    val name: String,
    val email: String,
    val description: String,
    val subject: String,
    val platform: String
)

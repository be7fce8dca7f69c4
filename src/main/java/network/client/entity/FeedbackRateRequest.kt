/*
 * Wraps one integer rating type as a serializable feedback request.
 */
package network.client.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brivofen.network.client.entity.FeedbackRateRequest")
data class FeedbackRateRequest(
    val type: Int
)

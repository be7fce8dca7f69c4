/*
 * Bundles the selected groups and reasons with context strings into one serializable feedback
 * request.
 */
package network.client.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only detail is nullable, so every other property must be supplied.
 */
@Serializable
@SerialName("com.brivofen.network.client.entity.FeedbackReasonRequest")
data class FeedbackReasonRequest(
    val groups: List<String>,
    val reasons: List<String>,
    val detail: String?,
    val country: String,
    val platform: String,
    val type: Int,
    val source: String,
    val domain: String,
    val locale: String
)

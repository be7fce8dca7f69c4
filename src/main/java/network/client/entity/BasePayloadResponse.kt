package network.client.entity

import kotlinx.serialization.Serializable

/**
 * A backend answer whose data is an encrypted payload string: `{"data": "..."}`.
 */
@Serializable
data class BasePayloadResponse(
    val data: String? = null,
)

package network.client.entity

import kotlinx.serialization.Serializable

/**
 * A file wrapped as {"payload": ...}: the config pool (configs.json, bundled and on S3).
 */
@Serializable
data class ApiResponse(
    val payload: String? = null,
)

package network.client.entity

import kotlinx.serialization.Serializable

/**
 * An AES-CBC envelope: Base64 IV and Base64 cipher text.
 */
@Serializable
data class EncryptedPayload(
    val iv: String? = null,
    val data: String? = null,
)

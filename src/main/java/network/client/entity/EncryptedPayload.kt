package network.client.entity

import kotlinx.serialization.Serializable

/**
 * An AES-CBC envelope: Base64 IV and Base64 cipher text, under "data" (Telegraph) or "payload" (update answers).
 */
@Serializable
data class EncryptedPayload(
    val iv: String? = null,
    val data: String? = null,
    val payload: String? = null,
)

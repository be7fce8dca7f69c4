package network.response

import kotlinx.serialization.Serializable

/**
 * The decoded connection-config answer: AES nonce (IV) and cipher text, both Base64.
 */
@Serializable
data class EncryptedConfig(
    val nonce: String? = null,
    val payload: String? = null,
)

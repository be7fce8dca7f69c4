package network.response

import kotlinx.serialization.Serializable

/** The config answer before decryption: Base64 nonce (the AES IV) and Base64 payload. */
@Serializable
data class EncryptedConfig(
    val nonce: String? = null,
    val payload: String? = null,
)

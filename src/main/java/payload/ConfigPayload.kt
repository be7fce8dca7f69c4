package payload

import kotlinx.serialization.Serializable

/**
 * The decrypted connection config: `{"data": ...}`.
 */
@Serializable
data class ConfigPayload<T>(
    val data: T? = null,
)

package payload

import kotlinx.serialization.Serializable

/** The decrypted config answer: `{"data": ...}`. */
@Serializable
data class ConfigPayload<T>(
    val data: T? = null,
)

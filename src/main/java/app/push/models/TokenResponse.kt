/*
 * Serializable response with one optional status flag, which is null when the input omits it.
 */
package app.push.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brivofen.services.push.data.models.TokenResponse")
data class TokenResponse(
    val status: Boolean? = null,
)

/*
 * Serializable reply whose JSON field "is_valid" maps to a Boolean isValid.
 */
package app.auth.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckTokenResponse(
    @SerialName("is_valid") val isValid: Boolean
)

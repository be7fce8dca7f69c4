/*
 * Serializable request body sending email and locale strings under matching JSON names.
 */
package app.auth.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SignUpRequest(
    @SerialName("email") val email: String,
    @SerialName("locale") val locale: String,
)

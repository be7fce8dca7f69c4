/*
 * Serializable payload pairing a new and an old token with locale and geo tag; every field except
 * locale uses a snake_case key.
 */
package app.push.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brivofen.services.push.data.models.RefreshTokenBody")
data class RefreshTokenBody(
    @SerialName("new_token") val newToken: String,
    @SerialName("old_token") val oldToken: String,
    val locale: String,
    @SerialName("geo_tag") val geoTag: String,
)

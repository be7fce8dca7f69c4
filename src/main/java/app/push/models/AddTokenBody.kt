/*
 * Serializable payload holding a device token, locale and geo tag, with the token and geo tag
 * under snake_case keys.
 */
package app.push.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brivofen.services.push.data.models.AddTokenBody")
data class AddTokenBody(
    @SerialName("device_token") val deviceToken: String,
    val locale: String,
    @SerialName("geo_tag") val geoTag: String,
)

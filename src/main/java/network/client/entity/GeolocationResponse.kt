package network.client.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The geolocation host's answer about the caller's address.
 */
@Serializable
data class GeolocationResponse(
    @SerialName("ip") val ip: String? = null,
    @SerialName("iso_code") val isoCode: String? = null,
    @SerialName("country") val country: String? = null,
    @SerialName("is_protected") val protectedFlag: Boolean? = null,
    @SerialName("city") val city: String? = null,
)

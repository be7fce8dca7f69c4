/*
 * Serializable geolocation record; no field has a default, so decoding requires every field.
 */
package vpnconfig.persistent

import kotlinx.serialization.Serializable

@Serializable
data class GeolocationPersistent(
    val ip: String,
    val isoCode: String,
    val country: String,
    val isProtected: Boolean,
    val city: String
)

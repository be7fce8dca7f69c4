/*
 * Converts geolocation data between GeoInfo, the GeolocationResponse DTO and the local Geolocation
 * model, carrying the active or protected flag over as isProtected.
 */
package app.mapping.entry

import app.geo.GeoInfo
import model2.Geolocation
import network.client.entity.GeolocationResponse

fun GeoInfo?.toLocalEntry(): Geolocation? = when (this) {
    null -> null
    else -> Geolocation(
        ip = ip,
        isoCode = isoCode,
        country = country,
        isProtected = active,
        city = city,
    )
}

/**
 * All or nothing: if any of the five fields is null, the result is null, so a response missing
 * only city gives no Geolocation.
 */
fun GeolocationResponse.dtoToLocalEntry(): Geolocation? {
    val ip = this.ip ?: return null
    val isoCode = this.isoCode ?: return null
    val country = this.country ?: return null
    val protected = this.protectedFlag ?: return null
    val city = this.city ?: return null
    return Geolocation(ip, isoCode, country, protected, city)
}

fun Geolocation.toRemoteEntry(): GeoInfo = GeoInfo(
    ip = ip,
    isoCode = isoCode,
    country = country,
    active = isProtected,
    city = city,
)

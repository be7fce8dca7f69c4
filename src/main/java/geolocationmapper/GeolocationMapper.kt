/*
 * Converts geolocation between the host's answer, the app model and the stored GeoInfo row; the
 * model's isProtected travels as the row's active field.
 */
package geolocationmapper

import app.geo.GeoInfo
import model2.Geolocation
import network.client.entity.GeolocationResponse

/** The host's answer as a geolocation; null without an address or a country code. */
fun dtoToLocalEntry(response: GeolocationResponse): Geolocation? {
    val ip = response.ip ?: return null
    val isoCode = response.isoCode ?: return null
    // Optional fields get defaults: missing country or city become empty strings, and a missing
    // is_protected becomes false.
    return Geolocation(
        ip = ip,
        isoCode = isoCode,
        country = response.country.orEmpty(),
        isProtected = response.protectedFlag ?: false,
        city = response.city.orEmpty(),
    )
}

/**
 * A null row gives null; otherwise every field is copied, so toLocalEntry(toRemoteEntry(g)) gives
 * back the same values.
 */
fun toLocalEntry(geoInfo: GeoInfo?): Geolocation? = geoInfo?.let {
    Geolocation(ip = it.ip, isoCode = it.isoCode, country = it.country, isProtected = it.active, city = it.city)
}

fun toRemoteEntry(geolocation: Geolocation): GeoInfo = GeoInfo(
    ip = geolocation.ip,
    isoCode = geolocation.isoCode,
    country = geolocation.country,
    active = geolocation.isProtected,
    city = geolocation.city,
)

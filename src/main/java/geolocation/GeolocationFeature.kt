package geolocation

import geo.CountryTimeZones
import kotlinx.coroutines.flow.Flow
import model2.Geolocation

/**
 * The device's geolocation as the app knows it: the last stored answer of the geolocation host,
 * and the country read from the device's time zone.
 */
interface GeolocationFeature {
    fun observeGeolocation(): Flow<Geolocation?>

    /** Asks the geolocation host again and stores the answer; null when it cannot be mapped. */
    suspend fun fetchGeolocation(): Geolocation?

    /** The country of the current time zone, remembered as the last known one. */
    fun getCountry(): CountryTimeZones?

    /** The country of the last remembered time zone. */
    suspend fun countryTimeZones(): CountryTimeZones?
}

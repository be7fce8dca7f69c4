package geolocation

import kotlinx.coroutines.flow.Flow
import model2.Geolocation

/**
 * The device's location as the backend sees it (ip, country, city).
 */
interface GeolocationFeature {
    fun observeGeolocation(): Flow<Geolocation?>
}

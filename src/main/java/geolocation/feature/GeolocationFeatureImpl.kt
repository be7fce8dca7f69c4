/*
 * Implements GeolocationFeature by delegating each call one-to-one to GeolocationManager, which
 * passes it on to the repository, so getCountry is what stores the country countryTimeZones
 * returns.
 */
package geolocation.feature

import geo.CountryTimeZones
import geolocation.GeolocationFeature
import geolocation.domain.GeolocationManager
import kotlinx.coroutines.flow.Flow
import model2.Geolocation

class GeolocationFeatureImpl(private val manager: GeolocationManager) : GeolocationFeature {
    override fun observeGeolocation(): Flow<Geolocation?> = manager.observe()

    override suspend fun fetchGeolocation(): Geolocation? = manager.fetch()

    override fun getCountry(): CountryTimeZones? = manager.currentCountry()

    override suspend fun countryTimeZones(): CountryTimeZones? = manager.lastKnownCountry()
}

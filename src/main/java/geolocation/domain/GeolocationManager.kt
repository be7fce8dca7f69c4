/*
 * Forwards each geolocation request to the repository unchanged; currentCountry has the resolved
 * time-zone country persisted, which lastKnownCountry later reads back.
 */
package geolocation.domain

import geo.CountryTimeZones
import kotlinx.coroutines.flow.Flow
import model2.Geolocation

class GeolocationManager(private val repository: GeolocationRepository) {
    fun observe(): Flow<Geolocation?> = repository.observeLocation()

    suspend fun fetch(): Geolocation? = repository.fetchLocation()

    fun currentCountry(): CountryTimeZones? = repository.resolveTimeZone(persist = true)

    suspend fun lastKnownCountry(): CountryTimeZones? = repository.getLastKnownTimeZone()
}

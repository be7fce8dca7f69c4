/*
 * Storage and lookup contract behind GeolocationManager, which always calls resolveTimeZone with
 * persist set to true.
 */
package geolocation.domain

import geo.CountryTimeZones
import kotlinx.coroutines.flow.Flow
import model2.Geolocation

interface GeolocationRepository {
    fun observeLocation(): Flow<Geolocation?>

    suspend fun saveLocation(geolocation: Geolocation)

    fun resolveTimeZone(persist: Boolean): CountryTimeZones?

    suspend fun fetchLocation(): Geolocation?

    suspend fun getLastKnownTimeZone(): CountryTimeZones?
}

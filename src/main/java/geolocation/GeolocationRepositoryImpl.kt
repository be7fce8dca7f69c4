/*
 * Keeps the device's geolocation in local storage, refreshes it from a remote API, and converts
 * between network, storage and domain forms through the mapper functions. Callers watch the stored
 * value through observeLocation, so a save made by fetchLocation reaches them. Time zone lookups
 * read the JVM default zone id and can write it to preferences, where getLastKnownTimeZone later
 * reads it back under the same key.
 */
package geolocation

import app.adjust.AdjustService
import geo.CountryTimeZones
import geolocation.api.GeolocationApi
import geolocationmapper.dtoToLocalEntry
import geolocationmapper.toLocalEntry
import geolocationmapper.toRemoteEntry
import geolocation.domain.GeolocationRepository
import model2.Geolocation
import storage.GeolocationStorage
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import storage.PreferencesStorage
import java.util.TimeZone

class GeolocationRepositoryImpl(
    private val geolocationApi: GeolocationApi,
    private val geolocationStorage: GeolocationStorage,
    private val preferencesStorage: PreferencesStorage,
    private val adjustService: AdjustService
) : GeolocationRepository {

    override fun observeLocation(): Flow<Geolocation?> {
        return geolocationStorage.observe().map { toLocalEntry(it) }
    }

    override suspend fun saveLocation(geolocation: Geolocation) {
        geolocationStorage.save(toRemoteEntry(geolocation))
    }

    override fun resolveTimeZone(persist: Boolean): CountryTimeZones? {
        val timeZoneName = TimeZone.getDefault().id
        if (persist) {
            // The id is stored before the lookup, so it is kept even when no CountryTimeZones
            // entry matches it.
            preferencesStorage.put(timeZoneName, PREFERENCES_LAST_KNOWN_TIME_ZONE)
        }
        return CountryTimeZones.findByTimeZone(timeZone = timeZoneName)
    }

    override suspend fun fetchLocation(): Geolocation? {
        val serverResponse = geolocationApi.fetchLocation()

        // If the response maps to null, nothing is tracked or saved and null is returned;
        // otherwise the mapped location itself is returned.
        return dtoToLocalEntry(serverResponse)?.also { geolocation ->
            val latestStoredGeolocation = geolocationStorage.observe().firstOrNull()
            // Report a changed country or city before storing the new location
            if (geolocation.country != latestStoredGeolocation?.country
                || geolocation.city != latestStoredGeolocation.city
            ) {
                // With empty storage the stored value is null, so a first fetch with a non-null
                // country always counts as a change.
                adjustService.trackEvent(
                    "wdlht5", mapOf(
                        "country" to geolocation.country,
                        "city" to geolocation.city,
                    )
                )
            }
            // The save comes after reading the stored value, so the comparison above uses the
            // previous location.
            geolocationStorage.save(toRemoteEntry(geolocation))
        }
    }

    override suspend fun getLastKnownTimeZone(): CountryTimeZones? {
        val lastKnownTimeZone = preferencesStorage.get(PREFERENCES_LAST_KNOWN_TIME_ZONE)
        return CountryTimeZones.findByTimeZone(timeZone = lastKnownTimeZone)
    }

    private companion object {
        const val PREFERENCES_LAST_KNOWN_TIME_ZONE = "GeolocationRepositoryImpl.PREFERENCES_LAST_KNOWN_TIME_ZONE"
    }
}

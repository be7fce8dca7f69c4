package storage

import app.geo.GeoInfo
import kotlinx.coroutines.flow.Flow

/**
 * The stored last known geolocation.
 */
interface GeolocationStorage {
    fun observe(): Flow<GeoInfo?>

    suspend fun save(geoInfo: GeoInfo)
}

package account

import app.geo.GeoInfo
import kotlinx.coroutines.flow.Flow

/**
 * DAO of table geolocation: the last known geolocation of the device, one row.
 */
interface GeolocationDao {
    fun observe(): Flow<GeoInfo?>

    suspend fun save(geoInfo: GeoInfo)
}

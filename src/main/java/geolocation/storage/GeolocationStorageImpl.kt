/*
 * Reads and writes the stored GeoInfo through the database's geolocation DAO, which is fetched
 * once at construction and reused by both observe and save.
 */
package geolocation.storage

import app.geo.GeoInfo
import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.flow.Flow
import storage.GeolocationStorage

/**
 * Keeps the geolocation row of the app's database.
 */
class GeolocationStorageImpl(db: VpnDatabase) : GeolocationStorage {
    private val dao = db.geolocationDao()

    override fun observe(): Flow<GeoInfo?> = dao.observe()

    override suspend fun save(geoInfo: GeoInfo) = dao.save(geoInfo)
}

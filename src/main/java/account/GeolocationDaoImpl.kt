/*
 * Keeps the device's last geolocation in table geolocation. save writes a GeoInfo through an
 * INSERT OR REPLACE adapter in a suspending write transaction. observe reads the row with id 1 in
 * a Flow that re-queries whenever the table changes.
 */
package account

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.geo.GeoInfo
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

class GeolocationDaoImpl(
    private val __db: RoomDatabase,
) : GeolocationDao {
    /**
     * INSERT OR REPLACE makes a GeoInfo whose index matches an existing id overwrite that row, so
     * saving with index 1 keeps the single row that observe reads.
     */
    private val __insertAdapterOfGeoInfo: EntityInsertAdapter<GeoInfo> =
        object : EntityInsertAdapter<GeoInfo>() {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `geolocation` (`id`,`ip`,`iso_code`,`country`,`is_protected`,`city`) VALUES (?,?,?,?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: GeoInfo) {
                // Placeholders are 1-based and follow the column order of the query, so index
                // fills id.
                statement.bindLong(1, entity.index.toLong())
                statement.bindText(2, entity.ip)
                statement.bindText(3, entity.isoCode)
                statement.bindText(4, entity.country)
                // SQLite has no boolean type, so active is stored in is_protected as 1 or 0;
                // observe reads any nonzero value back as true.
                statement.bindLong(5, if (entity.active) 1L else 0L)
                statement.bindText(6, entity.city)
            }
        }

    /** Emits the row with id 1, or null while none is stored, and again on every change. */
    override fun observe(): Flow<GeoInfo?> =
        createFlow(__db, false, arrayOf("geolocation")) { _connection ->
            _connection.prepare("SELECT * FROM geolocation WHERE id = 1").use { _stmt ->
                val _id = getColumnIndexOrThrow(_stmt, "id")
                val _ip = getColumnIndexOrThrow(_stmt, "ip")
                val _isoCode = getColumnIndexOrThrow(_stmt, "iso_code")
                val _country = getColumnIndexOrThrow(_stmt, "country")
                val _isProtected = getColumnIndexOrThrow(_stmt, "is_protected")
                val _city = getColumnIndexOrThrow(_stmt, "city")
                if (_stmt.step()) {
                    GeoInfo(
                        index = _stmt.getLong(_id).toInt(),
                        ip = _stmt.getText(_ip),
                        isoCode = _stmt.getText(_isoCode),
                        country = _stmt.getText(_country),
                        active = _stmt.getLong(_isProtected) != 0L,
                        city = _stmt.getText(_city),
                    )
                } else {
                    // Emitted until a GeoInfo with index 1 has been saved.
                    null
                }
            }
        }

    override suspend fun save(geoInfo: GeoInfo): Unit =
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfGeoInfo.insert(_connection, geoInfo)
        }

    companion object {
        /**
         * No type converters are needed: the columns map directly to Long and String.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

/*
 * A DAO implementation with no queries; it only holds the database and declares no type
 * converters.
 */
package appupdate

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

class LastKnownAppVersionDaoImpl(
    private val __db: RoomDatabase,
) : LastKnownAppVersionDao {
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

/*
 * A DAO implementation with no queries; it only holds the database and needs no type converters.
 */
package connectionconfig

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

class ConnectionConfigDaoImpl(
    private val __db: RoomDatabase,
) : ConnectionConfigDao {
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

package account

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

class GeolocationDaoImpl(
    private val __db: RoomDatabase,
) : GeolocationDao {
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

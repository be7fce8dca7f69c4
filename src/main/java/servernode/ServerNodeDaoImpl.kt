package servernode

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

class ServerNodeDaoImpl(
    private val __db: RoomDatabase,
) : ServerNodeDao {
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

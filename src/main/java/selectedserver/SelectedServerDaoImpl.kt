package selectedserver

import androidx.room.RoomDatabase
import app.push.SelectedServerDao
import kotlin.reflect.KClass

class SelectedServerDaoImpl(
    private val __db: RoomDatabase,
) : SelectedServerDao {
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

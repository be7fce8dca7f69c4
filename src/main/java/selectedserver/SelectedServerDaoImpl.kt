package selectedserver

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import app.model.server.ServerEntity
import app.push.SelectedServerDao
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

/**
 * Room-style DAO for the single selected_server row: column connected holds the server as JSON,
 * last_used_server whether it was picked as a fallback (0/1).
 */
class SelectedServerDaoImpl(
    private val __db: RoomDatabase,
) : SelectedServerDao {
    private val json = Json { ignoreUnknownKeys = true }

    /** Emits null while no row is stored or the stored JSON no longer reads. */
    override fun observeSelected(): Flow<ServerEntity?> = createFlow(__db, false, arrayOf("selected_server")) { _connection ->
        _connection.prepare("SELECT * FROM selected_server WHERE id = 1").use { _stmt ->
            val _connected = getColumnIndexOrThrow(_stmt, "connected")
            if (_stmt.step()) {
                runCatching { json.decodeFromString(ServerEntity.serializer(), _stmt.getText(_connected)) }.getOrNull()
            } else {
                null
            }
        }
    }

    override suspend fun save(server: ServerEntity, isFallback: Boolean) {
        performSuspending(__db, false, true) { _connection ->
            _connection.prepare("INSERT OR REPLACE INTO `selected_server` (`id`,`connected`,`last_used_server`) VALUES (?,?,?)").use { _stmt ->
                _stmt.bindLong(1, 1L)
                _stmt.bindText(2, json.encodeToString(ServerEntity.serializer(), server))
                _stmt.bindLong(3, if (isFallback) 1L else 0L)
                _stmt.step()
            }
        }
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

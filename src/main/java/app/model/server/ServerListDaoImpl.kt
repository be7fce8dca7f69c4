package app.model.server

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.execSQL
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room-style DAO for table server. Booleans are stored as 0/1 integers.
 */
class ServerListDaoImpl(
    private val __db: RoomDatabase,
) : ServerListDao {
    private val __insertAdapterOfServerEntity = ServerInsertAdapter()

    override fun observeAll(): Flow<List<ServerEntity>> = createFlow(__db, false, arrayOf("server")) { _connection ->
        _connection.prepare("SELECT * FROM server").use { _stmt ->
            val _id = getColumnIndexOrThrow(_stmt, "id")
            val _countryCode = getColumnIndexOrThrow(_stmt, "country_code")
            val _name = getColumnIndexOrThrow(_stmt, "name")
            val _type = getColumnIndexOrThrow(_stmt, "type")
            val _load = getColumnIndexOrThrow(_stmt, "load")
            val _ike2 = getColumnIndexOrThrow(_stmt, "is_ike2_node_switch_available")
            val _nearest = getColumnIndexOrThrow(_stmt, "nearest")
            val _favourite = getColumnIndexOrThrow(_stmt, "favourite")
            val _nodeId = getColumnIndexOrThrow(_stmt, "node_id")
            val _torrent = getColumnIndexOrThrow(_stmt, "is_torrent")
            val _ads = getColumnIndexOrThrow(_stmt, "has_ads")
            val _result = mutableListOf<ServerEntity>()
            while (_stmt.step()) {
                _result.add(
                    ServerEntity(
                        id = _stmt.getLong(_id).toInt(),
                        countryCode = _stmt.getText(_countryCode),
                        name = _stmt.getText(_name),
                        type = _stmt.getText(_type),
                        load = _stmt.getDouble(_load),
                        isIke2SwitchAvailable = _stmt.getLong(_ike2) != 0L,
                        isNearest = _stmt.getLong(_nearest) != 0L,
                        isFavorite = _stmt.getLong(_favourite) != 0L,
                        nodeServerId = _stmt.getLong(_nodeId).toInt(),
                        isTorrent = _stmt.getLong(_torrent) != 0L,
                        isAds = _stmt.getLong(_ads) != 0L,
                    )
                )
            }
            _result
        }
    }

    override suspend fun replaceAll(servers: List<ServerEntity>) {
        performSuspending(__db, false, true) { _connection ->
            _connection.execSQL("DELETE FROM server")
            __insertAdapterOfServerEntity.insert(_connection, servers)
        }
    }

    override suspend fun updateFavourite(id: Int, isFavourite: Boolean) {
        performSuspending(__db, false, true) { _connection ->
            _connection.prepare("UPDATE server SET favourite = ? WHERE id = ?").use { _stmt ->
                _stmt.bindLong(1, if (isFavourite) 1L else 0L)
                _stmt.bindLong(2, id.toLong())
                _stmt.step()
            }
        }
    }

    override suspend fun deleteById(id: Int) {
        performSuspending(__db, false, true) { _connection ->
            _connection.prepare("DELETE FROM server WHERE id = ?").use { _stmt ->
                _stmt.bindLong(1, id.toLong())
                _stmt.step()
            }
        }
    }

    override suspend fun insertAll(servers: List<ServerEntity>) {
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfServerEntity.insert(_connection, servers)
        }
    }

    private class ServerInsertAdapter : EntityInsertAdapter<ServerEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `server` (`id`,`country_code`,`name`,`type`,`load`,`is_ike2_node_switch_available`,`nearest`,`favourite`,`node_id`,`is_torrent`,`has_ads`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: ServerEntity) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindText(2, entity.countryCode)
            statement.bindText(3, entity.name)
            statement.bindText(4, entity.type)
            statement.bindDouble(5, entity.load)
            statement.bindLong(6, if (entity.isIke2SwitchAvailable) 1L else 0L)
            statement.bindLong(7, if (entity.isNearest) 1L else 0L)
            statement.bindLong(8, if (entity.isFavorite) 1L else 0L)
            statement.bindLong(9, entity.nodeServerId.toLong())
            statement.bindLong(10, if (entity.isTorrent) 1L else 0L)
            statement.bindLong(11, if (entity.isAds) 1L else 0L)
        }
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

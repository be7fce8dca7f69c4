/*
 * Maps table server_node to ServerNodeEntity and back. observeAll re-runs a full-table SELECT
 * whenever server_node changes and builds one entity per row. insertAll writes a batch through a
 * private insert adapter inside one transaction. The column order in the insert query and the bind
 * indexes must stay in step.
 */
package servernode

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.model.server.ServerNodeEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room-style DAO for table server_node. Booleans are stored as 0/1 integers.
 */
class ServerNodeDaoImpl(
    private val __db: RoomDatabase,
) : ServerNodeDao {
    /**
     * One adapter is built per DAO and reused by every insertAll call.
     */
    private val __insertAdapterOfServerNodeEntity = ServerNodeInsertAdapter()

    /**
     * createFlow watches the listed table, so any write to server_node re-emits the whole list; an
     * empty table emits an empty list, not null.
     */
    override fun observeAll(): Flow<List<ServerNodeEntity>> = createFlow(__db, false, arrayOf("server_node")) { _connection ->
        _connection.prepare("SELECT * FROM server_node").use { _stmt ->
            val _id = getColumnIndexOrThrow(_stmt, "id")
            // Indexes are looked up by column name, so the table's column order does not matter,
            // but a missing column throws.
            val _countryCode = getColumnIndexOrThrow(_stmt, "country_code")
            val _name = getColumnIndexOrThrow(_stmt, "name")
            val _type = getColumnIndexOrThrow(_stmt, "type")
            val _load = getColumnIndexOrThrow(_stmt, "load")
            val _ike2 = getColumnIndexOrThrow(_stmt, "is_ike2_node_switch_available")
            val _nearest = getColumnIndexOrThrow(_stmt, "nearest")
            val _favourite = getColumnIndexOrThrow(_stmt, "favourite")
            val _serverId = getColumnIndexOrThrow(_stmt, "server_id")
            val _result = mutableListOf<ServerNodeEntity>()
            // Each step reads one row, and the rows come in SQLite's own order because the query
            // has no ORDER BY.
            while (_stmt.step()) {
                _result.add(
                    ServerNodeEntity(
                        recordId = _stmt.getLong(_id).toInt(),
                        countryCode = _stmt.getText(_countryCode),
                        serverName = _stmt.getText(_name),
                        type = _stmt.getText(_type),
                        load = _stmt.getDouble(_load),
                        isIke2SwitchAvailable = _stmt.getLong(_ike2) != 0L,
                        isNearest = _stmt.getLong(_nearest) != 0L,
                        isFavourite = _stmt.getLong(_favourite) != 0L,
                        nodeServerId = _stmt.getLong(_serverId).toInt(),
                    )
                )
            }
            _result
        }
    }

    /**
     * The third argument runs the whole batch in one transaction, so a failure partway leaves none
     * of the nodes written.
     */
    override suspend fun insertAll(nodes: List<ServerNodeEntity>) {
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfServerNodeEntity.insert(_connection, nodes)
        }
    }

    /**
     * INSERT OR REPLACE means a node whose id already exists replaces the old row instead of
     * failing.
     */
    private class ServerNodeInsertAdapter : EntityInsertAdapter<ServerNodeEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `server_node` (`id`,`country_code`,`name`,`type`,`load`,`is_ike2_node_switch_available`,`nearest`,`favourite`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: ServerNodeEntity) {
            // recordId and nodeServerId are Ints widened to Long here, and observeAll narrows them
            // back with toInt.
            statement.bindLong(1, entity.recordId.toLong())
            statement.bindText(2, entity.countryCode)
            statement.bindText(3, entity.serverName)
            statement.bindText(4, entity.type)
            statement.bindDouble(5, entity.load)
            // true becomes 1 and false becomes 0, which matches the != 0L checks in observeAll.
            statement.bindLong(6, if (entity.isIke2SwitchAvailable) 1L else 0L)
            statement.bindLong(7, if (entity.isNearest) 1L else 0L)
            statement.bindLong(8, if (entity.isFavourite) 1L else 0L)
            statement.bindLong(9, entity.nodeServerId.toLong())
        }
    }

    /**
     * No type converters are needed, because every column binds as text, integer or real.
     */
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

/*
 * Maps ConfigResponse objects to rows of the connection_config SQLite table through Room, and maps
 * rows back to ConfigResponse objects. Writes go through the insert adapter, which binds each
 * field to a numbered parameter of an INSERT OR REPLACE. Reads prepare a SELECT, look up column
 * indexes by name and rebuild each ConfigResponse in the same field order. Nullable Booleans are
 * stored as 1, 0 or NULL and read back as true for any non-zero value. The two read methods return
 * Flows that re-run their query whenever Room marks connection_config changed, while insert and
 * the deletes suspend on a writable connection inside a transaction.
 */
package connectionstore

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import model.ConfigResponse

class ConnectionConfigDao(__db: RoomDatabase) : KeyDao {

    private val __db: RoomDatabase = __db

    /**
     * Binds parameters 1 to 6 in the column order of the INSERT text, so changing the column list
     * or one bind index alone would store values in the wrong columns.
     */
    private val __insertAdapterOfConfigResponse: EntityInsertAdapter<ConfigResponse> =
        object : EntityInsertAdapter<ConfigResponse>() {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `connection_config` (`id`,`name`,`config`,`field_ovpn_available`,`field_xray_available`,`field_order_id`) VALUES (?,?,?,?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: ConfigResponse) {
                // A null id is bound as SQL NULL rather than skipped, so six parameters are always
                // bound.
                val _tmpId: Long? = entity.id
                if (_tmpId == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindLong(1, _tmpId)
                }
                statement.bindText(2, entity.name)
                statement.bindText(3, entity.config)
                // premium is stored in field_ovpn_available as 1 for true, 0 for false and NULL
                // when unset, so premium = false binds 0.
                val _tmpOvpnAvailable: Int? = entity.premium?.let { if (it) 1 else 0 }
                if (_tmpOvpnAvailable == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, _tmpOvpnAvailable.toLong())
                }
                // enabled goes to field_xray_available with the same 1, 0 or NULL encoding.
                val _tmpXrayAvailable: Int? = entity.enabled?.let { if (it) 1 else 0 }
                if (_tmpXrayAvailable == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpXrayAvailable.toLong())
                }
                // preset is stored in field_order_id, the column that deleteByOrderId matches on.
                val _tmpOrderId: String? = entity.preset
                if (_tmpOrderId == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpOrderId)
                }
            }
        }

    /**
     * Because of OR REPLACE, a row that clashes on a key is replaced instead of failing, and the
     * returned Long is the row id that SQLite reports for the written row.
     */
    override suspend fun insert(keys: ConfigResponse): Long =
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfConfigResponse.insertAndReturnId(_connection, keys)
        }

    override fun getAllConfigs(): Flow<List<ConfigResponse>> {
        val _sql = "SELECT * FROM connection_config"
        // Listing connection_config as the observed table makes the Flow run the block again and
        // emit a fresh list after each change Room records to that table, including inserts and
        // deletes made through this class.
        return createFlow(__db, false, arrayOf("connection_config")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Indexes are looked up by name once per query, so the column order of SELECT *
                // does not matter, and a missing column throws instead of reading the wrong one.
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfConfig = getColumnIndexOrThrow(_stmt, "config")
                val _columnIndexOfOvpnAvailable = getColumnIndexOrThrow(_stmt, "field_ovpn_available")
                val _columnIndexOfXrayAvailable = getColumnIndexOrThrow(_stmt, "field_xray_available")
                val _columnIndexOfOrderId = getColumnIndexOrThrow(_stmt, "field_order_id")
                val _result: MutableList<ConfigResponse> = mutableListOf()
                // Each step advances one row, so an empty table yields an empty list, not null.
                while (_stmt.step()) {
                    val _tmpId: Long? =
                        if (_stmt.isNull(_columnIndexOfId)) null else _stmt.getLong(_columnIndexOfId)
                    val _tmpName: String = _stmt.getText(_columnIndexOfName)
                    val _tmpConfig: String = _stmt.getText(_columnIndexOfConfig)
                    // The value is read as a Long and narrowed to Int, and only zero versus
                    // non-zero matters: a stored 2 becomes true and NULL stays null.
                    val _tmpOvpnInt: Int? =
                        if (_stmt.isNull(_columnIndexOfOvpnAvailable)) null
                        else _stmt.getLong(_columnIndexOfOvpnAvailable).toInt()
                    val _tmpOvpnAvailable: Boolean? = _tmpOvpnInt?.let { it != 0 }
                    val _tmpXrayInt: Int? =
                        if (_stmt.isNull(_columnIndexOfXrayAvailable)) null
                        else _stmt.getLong(_columnIndexOfXrayAvailable).toInt()
                    val _tmpXrayAvailable: Boolean? = _tmpXrayInt?.let { it != 0 }
                    val _tmpOrderId: String? =
                        if (_stmt.isNull(_columnIndexOfOrderId)) null else _stmt.getText(_columnIndexOfOrderId)
                    // The constructor arguments follow the same order as the binds in the insert
                    // adapter, with field_ovpn_available in fourth place.
                    _result.add(
                        ConfigResponse(
                            _tmpId,
                            _tmpName,
                            _tmpConfig,
                            _tmpOvpnAvailable,
                            _tmpXrayAvailable,
                            _tmpOrderId
                        )
                    )
                }
                _result
            } finally {
                // Closing in finally releases the prepared statement even when a column lookup or
                // a read throws.
                _stmt.close()
            }
        }
    }

    override fun getConfigById(id: String): Flow<ConfigResponse?> {
        val _sql = "SELECT * FROM connection_config WHERE id = ?"
        // Emits null while no row has this id and a ConfigResponse once one appears, and queries
        // again after each change to the table.
        return createFlow(__db, false, arrayOf("connection_config")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, id)
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfConfig = getColumnIndexOrThrow(_stmt, "config")
                val _columnIndexOfOvpnAvailable = getColumnIndexOrThrow(_stmt, "field_ovpn_available")
                val _columnIndexOfXrayAvailable = getColumnIndexOrThrow(_stmt, "field_xray_available")
                val _columnIndexOfOrderId = getColumnIndexOrThrow(_stmt, "field_order_id")
                val _result: ConfigResponse?
                if (_stmt.step()) {
                    val _tmpId: Long? =
                        if (_stmt.isNull(_columnIndexOfId)) null else _stmt.getLong(_columnIndexOfId)
                    val _tmpName: String = _stmt.getText(_columnIndexOfName)
                    val _tmpConfig: String = _stmt.getText(_columnIndexOfConfig)
                    val _tmpOvpnInt: Int? =
                        if (_stmt.isNull(_columnIndexOfOvpnAvailable)) null
                        else _stmt.getLong(_columnIndexOfOvpnAvailable).toInt()
                    val _tmpOvpnAvailable: Boolean? = _tmpOvpnInt?.let { it != 0 }
                    val _tmpXrayInt: Int? =
                        if (_stmt.isNull(_columnIndexOfXrayAvailable)) null
                        else _stmt.getLong(_columnIndexOfXrayAvailable).toInt()
                    val _tmpXrayAvailable: Boolean? = _tmpXrayInt?.let { it != 0 }
                    val _tmpOrderId: String? =
                        if (_stmt.isNull(_columnIndexOfOrderId)) null else _stmt.getText(_columnIndexOfOrderId)
                    _result = ConfigResponse(
                        _tmpId,
                        _tmpName,
                        _tmpConfig,
                        _tmpOvpnAvailable,
                        _tmpXrayAvailable,
                        _tmpOrderId
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun deleteById(id: String) {
        val _sql = "DELETE FROM connection_config WHERE id = ?"
        // step executes the DELETE, and an id with no matching row deletes nothing without raising
        // an error.
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every config of the order [orderId] (column field_order_id).
     */
    override suspend fun deleteByOrderId(orderId: String) {
        // SQL = never matches NULL, so configs whose field_order_id is NULL are never removed
        // here.
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM connection_config WHERE field_order_id = ?")
            try {
                _stmt.bindText(1, orderId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    companion object {
        /**
         * No type converters are needed because every column is bound and read as a plain long or
         * text value.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

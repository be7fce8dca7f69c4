/*
 * Reads and writes a single settings row, keyed by id 1, as a LocationSelection. Reads go through
 * a Flow that reruns the query whenever the settings table is written. Writes go through an insert
 * adapter that replaces any row with the same id. Only the row with id 1 is read back, so a save
 * is observed only when priority is 1. Boolean fields are stored as integer columns.
 */
package dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import location.LocationSelection

class SettingsDaoImpl(
    private val __db: RoomDatabase
) : ServerDao {
    private val __insertAdapterOfLocationSelection = SettingsInsertAdapter()

    /**
     * createFlow watches the settings table, so each write emits a fresh result. When no row has
     * id 1, the flow emits null.
     */
    override fun observeSettings(): Flow<LocationSelection?> = createFlow(__db, false, arrayOf("settings")) { _connection ->
        val _sql: String = "SELECT * FROM settings WHERE id = 1"

        return@createFlow _connection.prepare(sql = _sql).use { _stmt ->
            val _columnIndexOfId: Int = getColumnIndexOrThrow(stmt = _stmt, name = "id")
            // Column indexes are looked up by name on each query run. A missing column throws
            // instead of reading the wrong slot.
            val _columnIndexOfSelectedLocationId: Int = getColumnIndexOrThrow(stmt =
                _stmt, name = "selected_location")
            val _columnIndexOfAutoReconnect: Int = getColumnIndexOrThrow(stmt = _stmt, name =
                "autoconnect")
            // Fields map to differently named columns: priority comes from id, killSwitch from
            // reconnect, and splitTunnel from exceptions.
            val _columnIndexOfKillSwitch: Int = getColumnIndexOrThrow(stmt = _stmt, name =
                "reconnect")
            val _columnIndexOfSplitTunnel: Int = getColumnIndexOrThrow(stmt = _stmt, name =
                "exceptions")
            val _result: LocationSelection? = if (_stmt.step()) {
                val _tmp: Int
                _tmp = _stmt.getLong(index = _columnIndexOfId).toInt()
                val _tmpSelectedLocationId: String
                _tmpSelectedLocationId = _stmt.getText(index = _columnIndexOfSelectedLocationId)
                val _tmpAutoReconnect: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(index = _columnIndexOfAutoReconnect).toInt()
                // Any nonzero value reads as true, so a stored 2 is still true. Saves only ever
                // write 1 or 0.
                _tmpAutoReconnect = _tmp_1 != 0
                val _tmpKillSwitch: Boolean
                val _tmp_2: Int
                _tmp_2 = _stmt.getLong(index = _columnIndexOfKillSwitch).toInt()
                _tmpKillSwitch = _tmp_2 != 0
                val _tmpSplitTunnel: Boolean
                val _tmp_3: Int
                _tmp_3 = _stmt.getLong(index = _columnIndexOfSplitTunnel).toInt()
                _tmpSplitTunnel = _tmp_3 != 0
                LocationSelection(
                    priority = _tmp,
                    selectedLocationId = _tmpSelectedLocationId,
                    autoReconnect = _tmpAutoReconnect,
                    killSwitch = _tmpKillSwitch,
                    splitTunnel = _tmpSplitTunnel
                )
            } else {
                null
            }
            _result
        }
    }

    /**
     * Runs the insert synchronously in a writable transaction and returns once it completes.
     */
    override fun saveSettings(settings: LocationSelection) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfLocationSelection.insert(connection = _connection, entity = settings)
        }
    }

    private class SettingsInsertAdapter : EntityInsertAdapter<LocationSelection>() {
        /**
         * INSERT OR REPLACE makes a save with an existing id overwrite that row rather than fail.
         */
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `settings` (`id`,`selected_location`,`autoconnect`,`reconnect`,`exceptions`) VALUES (?,?,?,?,?)"

        /**
         * Placeholders are 1-based and follow the column order. For example, autoReconnect true
         * and killSwitch false bind 1 to index 3 and 0 to index 4.
         */
        protected override fun bind(statement: SQLiteStatement, entity: LocationSelection) {
            statement.bindLong(index = 1, value = entity.priority.toLong())
            statement.bindText(index = 2, value = entity.selectedLocationId)
            val _tmp: Int = if (entity.autoReconnect) 1 else 0
            statement.bindLong(index = 3, value = _tmp.toLong())
            val _tmp_1: Int = if (entity.killSwitch) 1 else 0
            statement.bindLong(index = 4, value = _tmp_1.toLong())
            val _tmp_2: Int = if (entity.splitTunnel) 1 else 0
            statement.bindLong(index = 5, value = _tmp_2.toLong())
        }
    }

    companion object {
        /**
         * No type converters are needed, because every field is an Int, a String or a Boolean.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

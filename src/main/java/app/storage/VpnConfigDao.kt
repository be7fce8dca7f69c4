/*
 * Reads and writes the VpnConfigPersistent row of the vpn_config table by hand against Room's
 * driver APIs. Three converters turn the protocol list, the default enumeration rule and the
 * geolocation rules into text for storage and back again. saveVpnConfig binds a row through
 * insertAdapter inside a blocking write transaction. observeVpnConfig returns a Flow that re-runs
 * its query when vpn_config changes, so each save reaches its collectors.
 */
package app.storage

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import converters.EnumerationRuleConverter
import converters.GeolocationRulesConverter
import converters.ProtocolsConverter
import kotlinx.coroutines.flow.Flow
import vpnconfig.persistent.EnumerationRulePersistent as Rule
import vpnconfig.persistent.VpnConfigPersistent

class VpnConfigDao(
    private val database: RoomDatabase
) : VpnDao{
    /**
     * Each converter serves both directions, writing in bind and reading in observeVpnConfig, so
     * any change to a stored format must keep each from/to pair symmetric.
     */
    private val protocolsConverter = ProtocolsConverter()
    private val ruleConverter = EnumerationRuleConverter()
    private val geolocationConverter = GeolocationRulesConverter()
    private val insertAdapter: EntityInsertAdapter<VpnConfigPersistent> = object :
        EntityInsertAdapter<VpnConfigPersistent>() {
        override fun createQuery(): String {
            // With OR REPLACE, a row that clashes with an existing one on a unique key replaces
            // it, so saving the config again overwrites it rather than failing.
            return "INSERT OR REPLACE INTO `vpn_config` (`id`,`is_enumeration_available`,`all_protocols`,`default_enumeration_rule`,`geolocation_rules`) VALUES (?,?,?,?,?)"
        }

        // Placeholders are 1-based and follow the column order in createQuery, so reordering the
        // column list means reordering these binds too.
        override fun bind(statement: SQLiteStatement, entity: VpnConfigPersistent) {
            statement.bindLong(1, entity.id.toLong())
            // SQLite has no boolean type, so the flag is stored as 1 or 0.
            val _tmp: Int = if (entity.isEnumerationAvailable) 1 else 0
            statement.bindLong(2, _tmp.toLong())
            statement.bindText(3, protocolsConverter.fromProtocols(entity.allProtocols))
            statement.bindText(4, ruleConverter.fromRule(entity.defaultEnumerationRule))
            statement.bindText(5, geolocationConverter.fromGeolocationRules(entity.geolocationRules))
        }
    }
    override fun observeVpnConfig(): Flow<VpnConfigPersistent?> {
        // Only row id 1 is read, so the flow emits null until a config with id 1 has been saved.
        val _sql: String = "SELECT * FROM vpn_config WHERE id = 1"
        // createFlow runs the block once and again after each write Room reports on vpn_config,
        // emitting each fresh result.
        return createFlow(
            db = database,
            inTransaction = false,
            tableNames = arrayOf<String>("vpn_config")
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // The finally block closes the statement even when a column lookup or a converter
            // throws.
            try {
                // Get column indexes
                val _columnIndexOfId: Int =
                    getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfIsEnumerationAvailable: Int =
                    getColumnIndexOrThrow(_stmt, "is_enumeration_available")
                val _columnIndexOfAllProtocols: Int =
                    getColumnIndexOrThrow(_stmt, "all_protocols")
                val _columnIndexOfDefaultEnumerationRule: Int =
                    getColumnIndexOrThrow(_stmt, "default_enumeration_rule")
                val _columnIndexOfGeolocationRules: Int =
                    getColumnIndexOrThrow(_stmt, "geolocation_rules")
                val _result: VpnConfigPersistent?
                if (_stmt.step()) {
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpIsEnumerationAvailable: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsEnumerationAvailable).toInt()
                    // Any non-zero stored value reads as true, so 2 would also be true.
                    _tmpIsEnumerationAvailable = _tmp != 0

                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfAllProtocols)
                    val _tmpAllProtocols = protocolsConverter.toProtocols(_tmp_1)

                    val _tmpDefaultEnumerationRule: Rule
                    val _tmp_2: String
                    _tmp_2 = _stmt.getText(_columnIndexOfDefaultEnumerationRule)
                    _tmpDefaultEnumerationRule = ruleConverter.toRule(_tmp_2)

                    val _tmp_3: String
                    _tmp_3 = _stmt.getText(_columnIndexOfGeolocationRules)
                    val _tmpGeolocationRules = geolocationConverter.toGeolocationRules(_tmp_3)

                    _result = VpnConfigPersistent(
                        _tmpId,
                        _tmpIsEnumerationAvailable,
                        _tmpAllProtocols,
                        _tmpDefaultEnumerationRule,
                        _tmpGeolocationRules,
                    )
                } else {
                    _result = null
                }
                // The block's last expression is the value the flow emits.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override fun saveVpnConfig(value: VpnConfigPersistent) {
        // The calling thread is blocked until the transaction finishes, and a failing insert
        // leaves the transaction uncommitted.
        performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { _connection ->
            insertAdapter.insert(_connection, value)
            Unit
        }
    }

    companion object {
        /**
         * The list is empty because this DAO builds its own converters in the fields above.
         */
        fun getRequiredConverters(): List<Nothing> = kotlin.collections.emptyList()
    }
}

/*
 * Stores and observes the app-wide VpnGlobalConfigPersistent row of vpn_global_config through
 * Room's driver APIs. On write, insertAdapter binds thirteen columns: plain strings, three
 * nullable text columns (geolocation and exclusions go through converters, tokenFlow is stored
 * directly), the premium flag as 0 or 1, and the product flavor as a fixed name. On read,
 * observeVpnGlobalConfig rebuilds the object from row id 1 and emits it again after each change to
 * the table. enumToString and stringToEnum must stay mirror images, because the stored text is the
 * only link between a saved flavor and the one read back.
 */
package app.storage

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import converters.ExclusionsConverter
import converters.GeolocationConverter
import kotlinx.coroutines.flow.Flow
import model2.ProductFlavor
import vpnconfig.persistent.GeolocationPersistent as Geolocation
import vpnconfig.persistent.VpnGlobalConfigPersistent
import java.util.HashSet

class VpnGlobalConfigDao(
    private val database: RoomDatabase
) : VpnGlobalDao{
    /**
     * Each converter is used in both directions, from* in bind and to* in the query block; the
     * from* results may be null, which is stored as SQL NULL.
     */
    private val geolocationConverter = GeolocationConverter()
    private val exclusionsConverter = ExclusionsConverter()

    /**
     * The when lists each flavor with no else branch, so a new ProductFlavor value fails to
     * compile here until it gets a stored name.
     */
    private fun enumToString(st: ProductFlavor): String {
        return when (st) {
            ProductFlavor.Vpnly -> "Vpnly"
            ProductFlavor.Mars -> "Mars"
            ProductFlavor.Astro -> "Astro"
            ProductFlavor.Planet -> "Planet"
            ProductFlavor.Lite -> "Lite"
            ProductFlavor.NetProxy -> "NetProxy"
        }
    }

    /**
     * Matching is exact and case-sensitive: "Mars" reads back as ProductFlavor.Mars, but "mars" or
     * any other unknown text throws IllegalArgumentException inside the query block, and that
     * error reaches the flow's collector.
     */
    private fun stringToEnum(st: String): ProductFlavor {
        return when (st) {
            "Vpnly" -> ProductFlavor.Vpnly
            "Mars" -> ProductFlavor.Mars
            "Astro" -> ProductFlavor.Astro
            "Planet" -> ProductFlavor.Planet
            "Lite" -> ProductFlavor.Lite
            "NetProxy" -> ProductFlavor.NetProxy
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + st)
        }
    }

    private val insertAdapter: EntityInsertAdapter<VpnGlobalConfigPersistent> = object :
        EntityInsertAdapter<VpnGlobalConfigPersistent>() {
        override fun createQuery(): String {
            // The column order sets placeholder indexes 1 to 13 used in bind, and OR REPLACE makes
            // a clashing save overwrite the existing row instead of failing.
            return "INSERT OR REPLACE INTO `vpn_global_config` (`id`,`app_name`,`url`,`creepy`,`version_name`,`connection_config_route`,`v2ray_check_connection_url`,`v2ray_check_connection_url_dup`,`geolocation`,`token_flow`,`exclusions_flow`,`is_premium`,`app_preset`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"
        }

        override fun bind(statement: SQLiteStatement, entity: VpnGlobalConfigPersistent) {
            statement.bindLong(1, entity.id.toLong())
            // Columns 2 to 8 take non-null strings, and only columns 9 to 11 can hold NULL.
            statement.bindText(2, entity.appName)
            statement.bindText(3, entity.url)
            statement.bindText(4, entity.creepy)
            statement.bindText(5, entity.versionName)
            statement.bindText(6, entity.connectionConfigRoute)
            statement.bindText(7, entity.v2rayCheckConnectionUrl)
            statement.bindText(8, entity.v2rayCheckConnectionUrlDup)
            // A null result from the converter is stored as NULL, which the reader turns back into
            // null before calling toGeolocation.
            val _tmpGeolocation: String? = geolocationConverter.fromGeolocation(entity.geolocation)
            if (_tmpGeolocation == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpGeolocation)
            }
            // tokenFlow is already text, so it needs only the null check and no converter.
            val _tmpToken_flow: String? = entity.tokenFlow
            if (_tmpToken_flow == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, _tmpToken_flow)
            }
            // The exclusions set is flattened into one text value by the converter, or NULL when
            // the converter returns null.
            val _tmpExclusions_flow: String? = exclusionsConverter.fromExclusions(entity.exclusionsFlow)
            if (_tmpExclusions_flow == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpExclusions_flow)
            }
            // The flag is stored as 1 or 0, and any non-zero value reads back as true.
            val _tmp: Int = if (entity.isPremium) 1 else 0
            statement.bindLong(12, _tmp.toLong())
            // The flavor is stored under the fixed name from enumToString, not by position, so
            // reordering ProductFlavor values leaves saved rows valid, while renaming a stored
            // name needs both mapping functions changed together.
            statement.bindText(13, enumToString(entity.app_preset))
        }
    }
    override fun saveVpnGlobalConfig(value: VpnGlobalConfigPersistent) {
        // The upsert runs in a write transaction that blocks the calling thread, and Room then
        // reports the change to the observers of vpn_global_config.
        performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { _connection ->
            insertAdapter.insert(_connection, value)
            Unit
        }
    }

    override fun observeVpnGlobalConfig(): Flow<VpnGlobalConfigPersistent?> {
        // Only id 1 is read, so with no such row the flow emits null.
        val _sql: String = "SELECT * FROM vpn_global_config WHERE id = 1"
        // Listing only vpn_global_config means the query re-runs after writes to that table alone.
        return createFlow(
            db = database,
            inTransaction = false,
            tableNames = arrayOf<String>("vpn_global_config")
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // The finally block closes the statement on every path, including a throw from
            // stringToEnum or a converter.
            try {
                // Get column indexes
                val _columnIndexOfId: Int =
                    getColumnIndexOrThrow(_stmt, "id")
                // Each lookup throws if its column is absent, so a schema missing any of the
                // thirteen columns fails the whole read instead of emitting a partial object.
                val _columnIndexOfAppName: Int =
                    getColumnIndexOrThrow(_stmt, "app_name")
                val _columnIndexOfUrl: Int =
                    getColumnIndexOrThrow(_stmt, "url")
                val _columnIndexOfCreepy: Int =
                    getColumnIndexOrThrow(_stmt, "creepy")
                val _columnIndexOfVersionName: Int =
                    getColumnIndexOrThrow(_stmt, "version_name")
                val _columnIndexOfConnectionConfigRoute: Int =
                    getColumnIndexOrThrow(_stmt, "connection_config_route")
                val _columnIndexOfV2rayCheckConnectionUrl: Int =
                    getColumnIndexOrThrow(_stmt, "v2ray_check_connection_url")
                val _columnIndexOfV2rayCheckConnectionUrlDup: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "v2ray_check_connection_url_dup"
                    )
                val _columnIndexOfGeolocation: Int =
                    getColumnIndexOrThrow(_stmt, "geolocation")
                val _columnIndexOfTokenFlow: Int =
                    getColumnIndexOrThrow(_stmt, "token_flow")
                val _columnIndexOfExclusionsFlow: Int =
                    getColumnIndexOrThrow(_stmt, "exclusions_flow")
                val _columnIndexOfIsPremium: Int =
                    getColumnIndexOrThrow(_stmt, "is_premium")
                val _columnIndexOfPreset: Int =
                    getColumnIndexOrThrow(_stmt, "app_preset")
                val _result: VpnGlobalConfigPersistent?
                if (_stmt.step()) {
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpAppName: String
                    _tmpAppName = _stmt.getText(_columnIndexOfAppName)
                    val _tmpUrl: String
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    val _tmpCreepy: String
                    _tmpCreepy = _stmt.getText(_columnIndexOfCreepy)
                    val _tmpVersionName: String
                    _tmpVersionName = _stmt.getText(_columnIndexOfVersionName)
                    val _tmpConnectionConfigRoute: String
                    _tmpConnectionConfigRoute = _stmt.getText(_columnIndexOfConnectionConfigRoute)
                    val _tmpV2rayCheckConnectionUrl: String
                    _tmpV2rayCheckConnectionUrl = _stmt.getText(_columnIndexOfV2rayCheckConnectionUrl)
                    val _tmpV2rayCheckConnectionUrlDup: String
                    _tmpV2rayCheckConnectionUrlDup = _stmt.getText(_columnIndexOfV2rayCheckConnectionUrlDup)
                    val _tmpGeolocation: Geolocation?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfGeolocation)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfGeolocation)
                    }
                    _tmpGeolocation = geolocationConverter.toGeolocation(_tmp)

                    val _tmpToken_flow: String?
                    if (_stmt.isNull(_columnIndexOfTokenFlow)) {
                        _tmpToken_flow = null
                    } else {
                        _tmpToken_flow = _stmt.getText(_columnIndexOfTokenFlow)
                    }

                    val _tmpExclusions_flow: HashSet<String>?
                    val _tmp_1: String?
                    if (_stmt.isNull(_columnIndexOfExclusionsFlow)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfExclusionsFlow)
                    }
                    // The stored text is turned back into a HashSet, so duplicate entries collapse
                    // and their order is not kept.
                    _tmpExclusions_flow = exclusionsConverter.toExclusions(_tmp_1)

                    val _tmpIsPremium: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsPremium).toInt()
                    // Any non-zero stored value reads as premium.
                    _tmpIsPremium = _tmp_2 != 0

                    val _tmpPreset: ProductFlavor
                    // An unknown stored name throws from stringToEnum and ends this read.
                    _tmpPreset = stringToEnum(_stmt.getText(_columnIndexOfPreset))

                    // Arguments are passed by position, so their order must match the order of the
                    // VpnGlobalConfigPersistent constructor parameters.
                    _result = VpnGlobalConfigPersistent(
                        _tmpId,
                        _tmpAppName,
                        _tmpUrl,
                        _tmpCreepy,
                        _tmpVersionName,
                        _tmpConnectionConfigRoute,
                        _tmpV2rayCheckConnectionUrl,
                        _tmpV2rayCheckConnectionUrlDup,
                        _tmpGeolocation,
                        _tmpToken_flow,
                        _tmpExclusions_flow,
                        _tmpIsPremium,
                        _tmpPreset,
                    )
                } else {
                    _result = null
                }
                // The flow emits this value: the rebuilt object, or null when no row exists.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    companion object {
        /**
         * The list is empty because this DAO creates its converters itself.
         */
        fun getRequiredConverters(): List<Nothing> = kotlin.collections.emptyList()
    }
}

/*
 * Stores one connection configuration in the connection_config table and streams it back to
 * callers. insert binds all 26 properties of a ConnectionConfigPersistent to an INSERT OR REPLACE
 * statement through a reusable adapter. observeConnectionConfig builds a Room flow that re-reads
 * the row with id 1 each time the table changes, then rebuilds the object, or emits null when that
 * row is absent. The RoomDatabase passed to the constructor is the only shared state. The column
 * list, the bind indices and the read order must stay in step with each other and with the model's
 * constructor.
 */
package app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import vpn.model.ConnectionConfigPersistent

/**
 * Implements ConnectionConfigDataSource, so callers depend on the interface while every statement
 * here runs against __db.
 */
class ConnectionConfigDao(
    private val __db: RoomDatabase,
) : ConnectionConfigDataSource {
    /**
     * Built once and reused for every insert: createQuery supplies the SQL and bind fills its
     * placeholders for each entity.
     */
    private val __insertAdapterOfConnectionConfigPersistent: EntityInsertAdapter<ConnectionConfigPersistent> =
        object : EntityInsertAdapter<ConnectionConfigPersistent>() {
            // The column list and the placeholder list must both hold 26 entries, in the same
            // order. On a uniqueness conflict, such as a second row with an existing id, SQLite
            // replaces the old row instead of failing, so repeated inserts overwrite rather than
            // accumulate.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `connection_config`"+" (`id`,`node_id`,`ip_address`,`host`,`scheme`,`shared_key`,`ca`,`ovpn_tcp_port`,`ovpn_udp_port`,`ss_port`,`proxy_port`,`city`,`access_user`,`access_key`,`public_key`,`private_key`,`expire_seconds`,`ovpn_config`,`wireguard_config`,`xray_config`,`field_is_ike_supt`,`field_is_xray_supt`,`field_is_udp_supt`,`field_is_tcp_supt`,`field_is_udp_xor_supt`,`field_is_tcp_xor_supt`)"+" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Placeholder indices are 1-based and follow the column order in createQuery, so index
            // 7 is ca and index 26 is field_is_tcp_xor_supt. Non-null properties are bound
            // directly, while each nullable one becomes SQL NULL through bindNull.
            protected override fun bind(statement: SQLiteStatement, entity: ConnectionConfigPersistent) {
                // SQLite integers are bound as Long, so Int properties are widened first; nodeId
                // and expireSeconds are already Long.
                statement.bindLong(1, entity.id.toLong())
                statement.bindLong(2, entity.nodeId)
                statement.bindText(3, entity.ipAddress)
                statement.bindText(4, entity.host)
                statement.bindText(5, entity.scheme)
                statement.bindText(6, entity.sharedKey)
                // The nullable property is read once into a local, so the null check and the bind
                // see the same value and the smart cast to String holds.
                val _tmpCa: String? = entity.ca
                if (_tmpCa == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpCa)
                }
                val _tmpOvpnTcpPort: Int? = entity.ovpnTcpPort
                if (_tmpOvpnTcpPort == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindLong(8, _tmpOvpnTcpPort.toLong())
                }
                val _tmpOvpnUdpPort: Int? = entity.ovpnUdpPort
                if (_tmpOvpnUdpPort == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindLong(9, _tmpOvpnUdpPort.toLong())
                }
                // ssPort and proxyPort are non-null Ints, so the -1 the mapper substitutes for a
                // missing port is stored as an ordinary value.
                statement.bindLong(10, entity.ssPort.toLong())
                statement.bindLong(11, entity.proxyPort.toLong())
                statement.bindText(12, entity.city)
                statement.bindText(13, entity.accessUser)
                statement.bindText(14, entity.accessKey)
                val _tmpPublicKey: String? = entity.publicKey
                if (_tmpPublicKey == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindText(15, _tmpPublicKey)
                }
                val _tmpPrivateKey: String? = entity.privateKey
                if (_tmpPrivateKey == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindText(16, _tmpPrivateKey)
                }
                // expireSeconds is stored unchanged; the mapper writes 0 when the server gave no
                // expiry.
                statement.bindLong(17, entity.expireSeconds)
                val _tmpOvpnConfig: String? = entity.ovpnConfig
                if (_tmpOvpnConfig == null) {
                    statement.bindNull(18)
                } else {
                    statement.bindText(18, _tmpOvpnConfig)
                }
                val _tmpWireguardConfig: String? = entity.wireguardConfig
                if (_tmpWireguardConfig == null) {
                    statement.bindNull(19)
                } else {
                    statement.bindText(19, _tmpWireguardConfig)
                }
                val _tmpXrayConfig: String? = entity.xrayConfig
                if (_tmpXrayConfig == null) {
                    statement.bindNull(20)
                } else {
                    statement.bindText(20, _tmpXrayConfig)
                }
                // The property isIke2Supt is written to the column field_is_ike_supt; the read
                // path pairs them the same way, so a rename must change both sides.
                val _tmpIsIke2Supt: Int? = entity.isIke2Supt
                if (_tmpIsIke2Supt == null) {
                    statement.bindNull(21)
                } else {
                    statement.bindLong(21, _tmpIsIke2Supt.toLong())
                }
                val _tmpIsXraySupt: Int? = entity.isXraySupt
                if (_tmpIsXraySupt == null) {
                    statement.bindNull(22)
                } else {
                    statement.bindLong(22, _tmpIsXraySupt.toLong())
                }
                val _tmpIsUdpSupt: Int? = entity.isUdpSupt
                if (_tmpIsUdpSupt == null) {
                    statement.bindNull(23)
                } else {
                    statement.bindLong(23, _tmpIsUdpSupt.toLong())
                }
                val _tmpIsTcpSupt: Int? = entity.isTcpSupt
                if (_tmpIsTcpSupt == null) {
                    statement.bindNull(24)
                } else {
                    statement.bindLong(24, _tmpIsTcpSupt.toLong())
                }
                val _tmpIsUdpXorSupt: Int? = entity.isUdpXorSupt
                if (_tmpIsUdpXorSupt == null) {
                    statement.bindNull(25)
                } else {
                    statement.bindLong(25, _tmpIsUdpXorSupt.toLong())
                }
                val _tmpIsTcpXorSupt: Int? = entity.isTcpXorSupt
                if (_tmpIsTcpXorSupt == null) {
                    statement.bindNull(26)
                } else {
                    statement.bindLong(26, _tmpIsTcpXorSupt.toLong())
                }
            }
        }

    /**
     * The flags passed to performSuspending ask for a writable connection and run the insert
     * inside a transaction, so a failed bind leaves no partial row.
     */
    public override suspend fun insert(config: ConnectionConfigPersistent): Unit = performSuspending(__db,
            false, true) { _connection ->
        __insertAdapterOfConnectionConfigPersistent.insert(_connection, config)
    }

    /**
     * The flow watches only connection_config: any write to that table, including insert above,
     * re-runs the query and emits a fresh value.
     */
    public override
            fun observeConnectionConfig(): Flow<ConnectionConfigPersistent?> = createFlow(__db, false,
            arrayOf("connection_config")) { _connection ->
        val _sql: String = "SELECT * FROM connection_config WHERE id = 1"
        // use closes the prepared statement when the block ends, including when a column lookup
        // throws.
        _connection.prepare(_sql).use { _stmt ->
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            // Each lookup throws if the column is missing from the result, so a table whose schema
            // drifts from these names fails at once instead of reading the wrong column.
            val _columnIndexOfNodeId: Int = getColumnIndexOrThrow(_stmt, "node_id")
            val _columnIndexOfIpAddress: Int = getColumnIndexOrThrow(_stmt, "ip_address")
            val _columnIndexOfHost: Int = getColumnIndexOrThrow(_stmt, "host")
            val _columnIndexOfScheme: Int = getColumnIndexOrThrow(_stmt, "scheme")
            val _columnIndexOfSharedKey: Int = getColumnIndexOrThrow(_stmt, "shared_key")
            val _columnIndexOfCa: Int = getColumnIndexOrThrow(_stmt, "ca")
            val _columnIndexOfOvpnTcpPort: Int = getColumnIndexOrThrow(_stmt, "ovpn_tcp_port")
            val _columnIndexOfOvpnUdpPort: Int = getColumnIndexOrThrow(_stmt, "ovpn_udp_port")
            val _columnIndexOfSsPort: Int = getColumnIndexOrThrow(_stmt, "ss_port")
            val _columnIndexOfProxyPort: Int = getColumnIndexOrThrow(_stmt, "proxy_port")
            val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
            val _columnIndexOfAccessUser: Int = getColumnIndexOrThrow(_stmt, "access_user")
            val _columnIndexOfAccessKey: Int = getColumnIndexOrThrow(_stmt, "access_key")
            val _columnIndexOfPublicKey: Int = getColumnIndexOrThrow(_stmt, "public_key")
            val _columnIndexOfPrivateKey: Int = getColumnIndexOrThrow(_stmt, "private_key")
            val _columnIndexOfExpireSeconds: Int = getColumnIndexOrThrow(_stmt, "expire_seconds")
            val _columnIndexOfOvpnConfig: Int = getColumnIndexOrThrow(_stmt, "ovpn_config")
            val _columnIndexOfWireguardConfig: Int = getColumnIndexOrThrow(_stmt, "wireguard_config")
            val _columnIndexOfXrayConfig: Int = getColumnIndexOrThrow(_stmt, "xray_config")
            val _columnIndexOfIsIke2Supt: Int = getColumnIndexOrThrow(_stmt, "field_is_ike_supt")
            val _columnIndexOfIsXraySupt: Int = getColumnIndexOrThrow(_stmt, "field_is_xray_supt")
            val _columnIndexOfIsUdpSupt: Int = getColumnIndexOrThrow(_stmt, "field_is_udp_supt")
            val _columnIndexOfIsTcpSupt: Int = getColumnIndexOrThrow(_stmt, "field_is_tcp_supt")
            val _columnIndexOfIsUdpXorSupt: Int = getColumnIndexOrThrow(_stmt, "field_is_udp_xor_supt")
            val _columnIndexOfIsTcpXorSupt: Int = getColumnIndexOrThrow(_stmt, "field_is_tcp_xor_supt")
            // Only the first row is read: _result stays null unless step reports a row.
            val _result: ConnectionConfigPersistent?
            if (_stmt.step()) {
                val _tmpId: Int
                // The id is read as Long and narrowed with toInt, matching the Int property
                // written by bind.
                _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                val _tmpNodeId: Long
                _tmpNodeId = _stmt.getLong(_columnIndexOfNodeId)
                val _tmpIpAddress: String
                // Columns backing non-null properties are read without an isNull check.
                _tmpIpAddress = _stmt.getText(_columnIndexOfIpAddress)
                val _tmpHost: String
                _tmpHost = _stmt.getText(_columnIndexOfHost)
                val _tmpScheme: String
                _tmpScheme = _stmt.getText(_columnIndexOfScheme)
                val _tmpSharedKey: String
                _tmpSharedKey = _stmt.getText(_columnIndexOfSharedKey)
                // Nullable columns are tested with isNull first, so SQL NULL comes back as Kotlin
                // null rather than an empty string or 0.
                val _tmpCa: String?
                if (_stmt.isNull(_columnIndexOfCa)) {
                    _tmpCa = null
                } else {
                    _tmpCa = _stmt.getText(_columnIndexOfCa)
                }
                val _tmpOvpnTcpPort: Int?
                if (_stmt.isNull(_columnIndexOfOvpnTcpPort)) {
                    _tmpOvpnTcpPort = null
                } else {
                    // Port values come back as Long and are narrowed to Int, mirroring the
                    // widening done in bind.
                    _tmpOvpnTcpPort = _stmt.getLong(_columnIndexOfOvpnTcpPort).toInt()
                }
                val _tmpOvpnUdpPort: Int?
                if (_stmt.isNull(_columnIndexOfOvpnUdpPort)) {
                    _tmpOvpnUdpPort = null
                } else {
                    _tmpOvpnUdpPort = _stmt.getLong(_columnIndexOfOvpnUdpPort).toInt()
                }
                val _tmpSsPort: Int
                _tmpSsPort = _stmt.getLong(_columnIndexOfSsPort).toInt()
                val _tmpProxyPort: Int
                _tmpProxyPort = _stmt.getLong(_columnIndexOfProxyPort).toInt()
                val _tmpCity: String
                _tmpCity = _stmt.getText(_columnIndexOfCity)
                val _tmpAccessUser: String
                _tmpAccessUser = _stmt.getText(_columnIndexOfAccessUser)
                val _tmpAccessKey: String
                _tmpAccessKey = _stmt.getText(_columnIndexOfAccessKey)
                val _tmpPublicKey: String?
                if (_stmt.isNull(_columnIndexOfPublicKey)) {
                    _tmpPublicKey = null
                } else {
                    _tmpPublicKey = _stmt.getText(_columnIndexOfPublicKey)
                }
                val _tmpPrivateKey: String?
                if (_stmt.isNull(_columnIndexOfPrivateKey)) {
                    _tmpPrivateKey = null
                } else {
                    _tmpPrivateKey = _stmt.getText(_columnIndexOfPrivateKey)
                }
                val _tmpExpireSeconds: Long
                // Read as Long with no conversion, the same type bind used.
                _tmpExpireSeconds = _stmt.getLong(_columnIndexOfExpireSeconds)
                val _tmpOvpnConfig: String?
                if (_stmt.isNull(_columnIndexOfOvpnConfig)) {
                    _tmpOvpnConfig = null
                } else {
                    _tmpOvpnConfig = _stmt.getText(_columnIndexOfOvpnConfig)
                }
                val _tmpWireguardConfig: String?
                if (_stmt.isNull(_columnIndexOfWireguardConfig)) {
                    _tmpWireguardConfig = null
                } else {
                    _tmpWireguardConfig = _stmt.getText(_columnIndexOfWireguardConfig)
                }
                val _tmpXrayConfig: String?
                if (_stmt.isNull(_columnIndexOfXrayConfig)) {
                    _tmpXrayConfig = null
                } else {
                    _tmpXrayConfig = _stmt.getText(_columnIndexOfXrayConfig)
                }
                val _tmpIsIke2Supt: Int?
                if (_stmt.isNull(_columnIndexOfIsIke2Supt)) {
                    _tmpIsIke2Supt = null
                } else {
                    _tmpIsIke2Supt = _stmt.getLong(_columnIndexOfIsIke2Supt).toInt()
                }
                val _tmpIsXraySupt: Int?
                if (_stmt.isNull(_columnIndexOfIsXraySupt)) {
                    _tmpIsXraySupt = null
                } else {
                    _tmpIsXraySupt = _stmt.getLong(_columnIndexOfIsXraySupt).toInt()
                }
                val _tmpIsUdpSupt: Int?
                if (_stmt.isNull(_columnIndexOfIsUdpSupt)) {
                    _tmpIsUdpSupt = null
                } else {
                    _tmpIsUdpSupt = _stmt.getLong(_columnIndexOfIsUdpSupt).toInt()
                }
                val _tmpIsTcpSupt: Int?
                if (_stmt.isNull(_columnIndexOfIsTcpSupt)) {
                    _tmpIsTcpSupt = null
                } else {
                    _tmpIsTcpSupt = _stmt.getLong(_columnIndexOfIsTcpSupt).toInt()
                }
                val _tmpIsUdpXorSupt: Int?
                if (_stmt.isNull(_columnIndexOfIsUdpXorSupt)) {
                    _tmpIsUdpXorSupt = null
                } else {
                    _tmpIsUdpXorSupt = _stmt.getLong(_columnIndexOfIsUdpXorSupt).toInt()
                }
                val _tmpIsTcpXorSupt: Int?
                if (_stmt.isNull(_columnIndexOfIsTcpXorSupt)) {
                    _tmpIsTcpXorSupt = null
                } else {
                    _tmpIsTcpXorSupt = _stmt.getLong(_columnIndexOfIsTcpXorSupt).toInt()
                }
                // Arguments are positional and follow the constructor's parameter order;
                // reordering those parameters would shift values between same-typed fields without
                // a compile error.
                _result =
                    ConnectionConfigPersistent(_tmpId,_tmpNodeId,_tmpIpAddress,_tmpHost,_tmpScheme,_tmpSharedKey,_tmpCa,_tmpOvpnTcpPort,_tmpOvpnUdpPort,_tmpSsPort,_tmpProxyPort,_tmpCity,_tmpAccessUser,_tmpAccessKey,_tmpPublicKey,_tmpPrivateKey,_tmpExpireSeconds,_tmpOvpnConfig,_tmpWireguardConfig,_tmpXrayConfig,_tmpIsIke2Supt,_tmpIsXraySupt,_tmpIsUdpSupt,_tmpIsTcpSupt,_tmpIsUdpXorSupt,_tmpIsTcpXorSupt)
            } else {
                // Before the first insert, or after the row with id 1 is removed, subscribers
                // receive null.
                _result = null
            }
            // The value of the use block becomes the value the flow emits for this query run.
            _result
        }
    }

    public companion object {
        /**
         * Every column maps to a Long or String handled directly above, so no type converter
         * classes are required.
         */
        public fun getRequiredConverters(): List<kotlin.reflect.KClass<*>> = emptyList()
    }
}

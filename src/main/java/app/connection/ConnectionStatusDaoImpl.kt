/*
 * Stores and watches one VPN connection status row in a Room table, turning SQLite columns into
 * ConnectionStatus values and back. observeStatus gives a Flow that reruns the read of the row
 * with id 1 when table_connection_status changes. saveStatus writes a status through the insert
 * adapter on the calling thread. The protocol enum is stored as text; protocolToText and
 * protocolFromText are inverse mappings that must stay in step, and a null protocol is stored as
 * SQL NULL.
 */
package app.connection

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.connection.entity.ConnectionStatus
import kotlinx.coroutines.flow.Flow
import model2.VpnProtocol

internal class ConnectionStatusDaoImpl(
    private val database: RoomDatabase,
) : ConnectionStatusDao {
    override fun observeStatus(): Flow<ConnectionStatus?> {
        // Room runs the lambda again each time the listed table is invalidated, so every
        // saveStatus triggers a new emission; it emits null while no row has id 1.
        return createFlow(
            database,
            false,
            arrayOf("table_connection_status"),
        ) { connection ->
            queryStatus(
                sql = "SELECT * FROM table_connection_status WHERE id = 1",
                connection = connection,
            )
        }
    }

    override fun saveStatus(connectionStatus: ConnectionStatus) {
        // Blocks the caller until the write finishes, running it as a non-read-only transaction.
        performBlocking(database, false, true) { connection ->
            insertStatus(
                connection = connection,
                connectionStatus = connectionStatus,
            )
        }
    }

    companion object {
        fun getRequiredConverters(): List<kotlin.reflect.KClass<*>> = emptyList()
    }

    /**
     * INSERT OR REPLACE overwrites any existing row with the same id instead of failing. Because
     * observeStatus reads only id 1, a status saved under another id is never emitted.
     */
    private val insertAdapter = object : EntityInsertAdapter<ConnectionStatus>() {
        protected override fun createQuery() = "INSERT OR REPLACE INTO `table_connection_status` (`id`,`connection_status`,`connection_id`,`updated_at`,`protocol`) VALUES (?,?,?,?,?)"

        protected override fun bind(
            statement: SQLiteStatement,
            entity: ConnectionStatus,
        ) {
            // Bind positions 1 to 5 follow the column list in createQuery, so both must change
            // together.
            statement.bindLong(index = 1, value = entity.id.toLong())
            statement.bindLong(index = 2, value = entity.connectionStatus.toLong())
            statement.bindLong(index = 3, value = entity.connectionId.toLong())
            statement.bindLong(index = 4, value = entity.updatedAt)
            val protocol = entity.protocol
            if (protocol == null) {
                statement.bindNull(index = 5)
            } else {
                statement.bindText(index = 5, value = protocolToText(protocol))
            }
        }
    }

    // Reads the single status row, or null when the table has no matching row.
    private fun queryStatus(
        sql: String,
        connection: SQLiteConnection,
    ): ConnectionStatus? {
        val statement = connection.prepare(sql)
        try {
            // Columns are looked up by name from SELECT *, so their order in the table does not
            // matter; a missing column throws.
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val connectionStatusIndex = getColumnIndexOrThrow(statement, "connection_status")
            val connectionIdIndex = getColumnIndexOrThrow(statement, "connection_id")
            val updatedAtIndex = getColumnIndexOrThrow(statement, "updated_at")
            val protocolIndex = getColumnIndexOrThrow(statement, "protocol")
            var result: ConnectionStatus? = null
            // Only the first row is read; if step returns false the table has no id 1 row and null
            // is returned.
            if (statement.step()) {
                val id = statement.getLong(idIndex).toInt()
                val connectionStatus = statement.getLong(connectionStatusIndex).toInt()
                val connectionId = statement.getLong(connectionIdIndex).toInt()
                val updatedAt = statement.getLong(updatedAtIndex)
                val protocol = if (!statement.isNull(protocolIndex)) {
                    protocolFromText(statement.getText(protocolIndex))
                } else {
                    null
                }
                result = ConnectionStatus(id, connectionStatus, connectionId, updatedAt, protocol)
            }
            return result
        } finally {
            // Runs on every path, including when a column lookup or protocolFromText throws.
            statement.close()
        }
    }

    private fun insertStatus(
        connection: SQLiteConnection,
        connectionStatus: ConnectionStatus,
    ) {
        insertAdapter.insert(connection, connectionStatus)
    }

    /**
     * Stores each constant under its own name, for example IKEV2 becomes "IKEV2". With no else
     * branch, a new VpnProtocol constant will not compile until it is mapped here.
     */
    private fun protocolToText(protocol: VpnProtocol) = when (protocol) {
        VpnProtocol.OPEN_VPN_TCP -> "OPEN_VPN_TCP"
        VpnProtocol.OPEN_VPN_UDP -> "OPEN_VPN_UDP"
        VpnProtocol.PLANET_X_TCP -> "PLANET_X_TCP"
        VpnProtocol.PLANET_X_UDP -> "PLANET_X_UDP"
        VpnProtocol.IKEV2 -> "IKEV2"
        VpnProtocol.X_RAY -> "X_RAY"
    }

    /**
     * Text that matches no constant throws, so that exception reaches the reader of observeStatus.
     */
    private fun protocolFromText(text: String) = when (text) {
        "OPEN_VPN_TCP" -> VpnProtocol.OPEN_VPN_TCP
        "OPEN_VPN_UDP" -> VpnProtocol.OPEN_VPN_UDP
        "PLANET_X_TCP" -> VpnProtocol.PLANET_X_TCP
        "PLANET_X_UDP" -> VpnProtocol.PLANET_X_UDP
        "IKEV2" -> VpnProtocol.IKEV2
        "X_RAY" -> VpnProtocol.X_RAY
        else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $text")
    }
}

/*
 * Stores and observes the selected protocol in table vpn_protocol. setEvent writes a
 * ProtocolSelection through an insert adapter, and getState re-reads row 1 whenever the table
 * changes. Only a selection saved with id 1 is ever seen by getState.
 */
package state

import ads.state.MutableStateHolder
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import protocol.selection.ProtocolSelection
import kotlin.reflect.KClass

/**
 * Room DAO for `vpn_protocol`; reads observe row 1.
 */
class StateHolderImpl(
    private val database: RoomDatabase,
) : MutableStateHolder {
    /**
     * INSERT OR REPLACE keeps one row per id, so saving id 1 again overwrites the previous
     * protocol.
     */
    private val insertAdapter = object : EntityInsertAdapter<ProtocolSelection>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `vpn_protocol` (`id`,`selected_protocol`) VALUES (?,?)"

        override fun bind(statement: SQLiteStatement, entity: ProtocolSelection) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindText(2, entity.selectedProtocolId)
        }
    }

    override fun getState(): Flow<ProtocolSelection?> =
        createFlow(database, false, arrayOf("vpn_protocol")) { connection ->
            connection.prepare("SELECT * FROM vpn_protocol WHERE id = 1").use { statement ->
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val protocolIndex = getColumnIndexOrThrow(statement, "selected_protocol")
                // With no row yet, for example before the first save, getState emits null rather
                // than failing.
                if (statement.step()) {
                    ProtocolSelection(
                        id = statement.getLong(idIndex).toInt(),
                        selectedProtocolId = statement.getText(protocolIndex)
                    )
                } else {
                    null
                }
            }
        }

    override fun setEvent(selection: ProtocolSelection) {
        // Unlike the flow read, this write blocks the calling thread until its transaction ends.
        performBlocking(database, false, true) { connection ->
            insertAdapter.insert(connection, selection)
        }
    }

    companion object {
        /**
         * No type converters are needed, because both columns map to integer and text.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

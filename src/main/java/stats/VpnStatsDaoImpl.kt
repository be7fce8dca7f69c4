/*
 * Keeps the connection stats in table vpn_stats. save replaces a row by id inside a transaction.
 * observe re-runs a row-1 query whenever the table changes, so callers see each saved record with
 * id 1.
 */
package stats

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.stats.model.StatsRecord
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Room DAO for `vpn_stats`; reads observe row 1.
 */
class VpnStatsDaoImpl(
    private val database: RoomDatabase,
) : VpnStatsDao {
    /**
     * Bind indexes 1 to 3 follow the column order in the query, and connectionCount is widened to
     * Long here and read back with toInt.
     */
    private val insertAdapter = object : EntityInsertAdapter<StatsRecord>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `vpn_stats` (`id`,`max_connect_duration`,`connection_count`) VALUES (?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: StatsRecord) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindLong(2, entity.maxDuration)
            statement.bindLong(3, entity.connectionCount.toLong())
        }
    }

    /**
     * Emits null until a row with id 1 exists.
     */
    override fun observe(): Flow<StatsRecord?> =
        createFlow(database, false, arrayOf("vpn_stats")) { connection ->
            connection.prepare("SELECT * FROM vpn_stats WHERE id = 1").use { statement ->
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val maxDurationIndex = getColumnIndexOrThrow(statement, "max_connect_duration")
                val countIndex = getColumnIndexOrThrow(statement, "connection_count")
                if (statement.step()) {
                    StatsRecord(
                        id = statement.getLong(idIndex).toInt(),
                        maxDuration = statement.getLong(maxDurationIndex),
                        connectionCount = statement.getLong(countIndex).toInt()
                    )
                } else {
                    null
                }
            }
        }

    /**
     * This write suspends rather than blocking, unlike setEvent in StateHolderImpl; a record with
     * any other id is stored but never observed.
     */
    override suspend fun save(record: StatsRecord) = performSuspending(database, false, true) { connection ->
        insertAdapter.insert(connection, record)
    }

    companion object {
        /**
         * No type converters are needed for these integer columns.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

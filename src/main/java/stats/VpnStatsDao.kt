/*
 * Reads and writes one StatsRecord: observe it as a flow, or save it.
 */
package stats

import app.stats.model.StatsRecord
import kotlinx.coroutines.flow.Flow

interface VpnStatsDao {
    fun observe(): Flow<StatsRecord?>

    suspend fun save(record: StatsRecord)
}

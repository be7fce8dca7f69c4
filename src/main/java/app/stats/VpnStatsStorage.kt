/*
 * Streams the stats record, which may be null, and saves one by suspending.
 */
package app.stats

import app.stats.model.StatsRecord
import kotlinx.coroutines.flow.Flow

interface VpnStatsStorage {
    fun observe(): Flow<StatsRecord?>

    suspend fun save(record: StatsRecord)
}

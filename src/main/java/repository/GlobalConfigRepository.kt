/*
 * Implements VpnStatsStorage by forwarding observe and save to the VPN stats DAO; save suspends
 * until the DAO call returns.
 */
package repository

import app.stats.VpnStatsStorage
import app.stats.model.StatsRecord
import com.renleno.persistent.VpnLibraryDatabase
import kotlinx.coroutines.flow.Flow

class GlobalConfigRepository(private val database: VpnLibraryDatabase) : VpnStatsStorage {
    private val dao = database.getVpnStatsDao()

    override fun observe(): Flow<StatsRecord?> = dao.observe()

    override suspend fun save(record: StatsRecord) = dao.save(record)
}

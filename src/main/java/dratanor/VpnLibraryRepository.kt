/*
 * Adapts the DAO taken once from VpnLibraryDatabase to StorageRepository, passing inserts and item
 * queries through unchanged.
 */
package dratanor

import app.storage.VpnDao as StorageDao
import app.storage.VpnRepository as StorageRepository
import com.renleno.persistent.VpnLibraryDatabase
import kotlinx.coroutines.flow.Flow
import vpnconfig.persistent.VpnConfigPersistent as VpnConfig

class VpnLibraryRepository(database: VpnLibraryDatabase): StorageRepository {

    private val dao: StorageDao
    private val database: VpnLibraryDatabase
    init {
        dao = database.getVpnConfigDao()
        this.database = database
    }

    override fun saveConfig(value: VpnConfig) {
        dao.saveVpnConfig(value)
    }

    /**
     * Returns the DAO's Flow itself.
     */
    override fun observeConfig(): Flow<VpnConfig?> {
        return dao.observeVpnConfig()
    }
}

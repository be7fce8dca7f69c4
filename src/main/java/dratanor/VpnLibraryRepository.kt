/*
 * Adapts the DAO taken once from VpnLibraryDatabase to StorageRepository, passing inserts and item
 * queries through unchanged.
 */
package dratanor

import app.storage.StorageDao
import app.storage.StorageRepository
import com.renleno.persistent.VpnLibraryDatabase
import kotlinx.coroutines.flow.Flow
import vpnconfig.persistent.VpnConfig

class VpnLibraryRepository(database: VpnLibraryDatabase): StorageRepository {

    private val dao: StorageDao
    private val database: VpnLibraryDatabase
    init {
        dao = database.storageDao()
        this.database = database
    }

    override fun insert(value: VpnConfig) {
        dao.insert(value)
    }

    /**
     * Returns the DAO's Flow itself, typed only as Flow<*>, so callers see its elements untyped.
     */
    override fun getItems(): Flow<*> {
        return dao.getItems()
    }
}

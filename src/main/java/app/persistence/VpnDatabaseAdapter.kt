/*
 * Implements VpnRepository by forwarding saves and observation of the VpnConfigPersistent to one
 * DAO taken from VpnLibraryDatabase at construction.
 */
package app.persistence

import app.storage.VpnRepository
import com.renleno.persistent.VpnLibraryDatabase
import kotlinx.coroutines.flow.Flow
import vpnconfig.persistent.VpnConfigPersistent

class VpnDatabaseAdapter(
    private val database: VpnLibraryDatabase,
) : VpnRepository {
    private val vpnDao = database.getVpnConfigDao()

    override fun saveConfig(value: VpnConfigPersistent) {
        vpnDao.saveVpnConfig(value)
    }

    override fun observeConfig(): Flow<VpnConfigPersistent?> = vpnDao.observeVpnConfig()
}

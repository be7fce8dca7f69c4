/*
 * Saves a VpnConfigPersistent and observes one as a flow that may emit null.
 */
package app.storage

import kotlinx.coroutines.flow.Flow
import vpnconfig.persistent.VpnConfigPersistent

interface VpnDao {
    fun observeVpnConfig(): Flow<VpnConfigPersistent?>

    fun saveVpnConfig(value: VpnConfigPersistent)
}

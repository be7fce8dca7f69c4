/*
 * Declares the same save-and-observe pair as VpnDao; observed values may be null.
 */
package app.storage

import kotlinx.coroutines.flow.Flow
import vpnconfig.persistent.VpnConfigPersistent

interface VpnRepository {
    fun saveConfig(value: VpnConfigPersistent)

    fun observeConfig(): Flow<VpnConfigPersistent?>
}

/*
 * Saves a VpnGlobalConfigPersistent, which is never null, and observes one as a flow that may emit
 * null.
 */
package app.storage

import kotlinx.coroutines.flow.Flow
import vpnconfig.persistent.VpnGlobalConfigPersistent

interface VpnGlobalDao {
    fun saveVpnGlobalConfig(value: VpnGlobalConfigPersistent)

    fun observeVpnGlobalConfig(): Flow<VpnGlobalConfigPersistent?>
}

/*
 * Reads the global VPN config as a nullable flow and replaces it with a new one.
 */
package vpnfeatures

import kotlinx.coroutines.flow.Flow
import model2.VpnGlobalConfig

interface VpnGlobalConfigFeature {
    fun observeGlobalConfig(): Flow<VpnGlobalConfig?>

    suspend fun updateGlobalConfig(config: VpnGlobalConfig)
}

/*
 * Exposes the VPN config as a flow, where null means none is present.
 */
package vpnfeatures

import kotlinx.coroutines.flow.Flow
import model2.VpnConfig

interface VpnConfigFeature {
    val config: Flow<VpnConfig?>
}

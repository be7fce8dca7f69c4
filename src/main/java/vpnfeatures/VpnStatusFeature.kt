package vpnfeatures

import kotlinx.coroutines.flow.Flow
import model2.ConnectionState

/**
 * The status the VPN services write into the status table.
 */
interface VpnStatusFeature {
    fun observeStatus(): Flow<ConnectionState>
}

package vpnfeatures

import kotlinx.coroutines.flow.Flow
import model2.ConnectionConfigEntity
import model2.ProductFlavor
import model2.VpnProtocol

interface VpnConnectionConfigFeature {
    fun connectionConfigFlow(): Flow<ConnectionConfigEntity?>

    /** Fetches a node's config for the protocol and stores it as the current one. */
    suspend fun createConnectionConfig(
        preset: ProductFlavor,
        protocol: VpnProtocol,
        serverId: String,
        previousNodeId: Long?,
        requestedNodeId: Int,
    ): ConnectionConfigEntity

    suspend fun save(entity: ConnectionConfigEntity)
}

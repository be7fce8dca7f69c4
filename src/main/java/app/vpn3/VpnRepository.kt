package app.vpn3

import kotlinx.coroutines.flow.Flow
import model2.VpnProtocol

/**
 * The protocol the user selected, and the protocols the config allows.
 */
interface VpnRepository {
    fun selectedProtocol(): Flow<VpnProtocol?>

    suspend fun availableProtocols(): List<VpnProtocol>

    suspend fun updateProtocol(protocol: VpnProtocol)

    /** The selected protocol, or the configured one when none is selected. */
    suspend fun validateWithErrorTrack(): VpnProtocol
}

package app.event

import kotlinx.coroutines.CoroutineScope
import model2.VpnProtocol

/**
 * Saves the chosen protocol; when a protocol change is allowed, reconnects and
 * tracks a "protocol_change" event.
 */
internal class ProtocolChangeCoroutine(
    private val protocolName: String,
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        val protocol = VpnProtocol.fromName(protocolName)
        // Saved before the check, so the choice persists even when no reconnect follows.
        viewModel.protocolRepository.updateProtocol(protocol)

        if (viewModel.isProtocolChangeAllowed()) {
            viewModel.reconnectIfNeeded()
            // The tracked name comes from connectionInfoManager, read after reconnectIfNeeded, not
            // from protocolName.
            viewModel.trackEvent("protocol_change", viewModel.connectionInfoManager.protocolName, true)
        }
    }
}

package app.event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import model2.VpnProtocol

/**
 * Coroutine body of connectWithProtocol.
 *
 * A null name is written to the state as is. Otherwise nothing happens when the name
 * matches the stored protocol; if a protocol change is allowed the name is written to
 * the state, else it is handed to [HomeViewModel.applyProtocol].
 */
internal class ConnectWithProtocolCoroutine(
    private val protocolName: String?,
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // A null name is written to state without comparing it to the stored protocol.
        if (protocolName == null) {
            viewModel.updateStateVariant { state ->
                state.copy(newSelectedProtocol = this@ConnectWithProtocolCoroutine.protocolName)
            }
        } else {
            val currentProtocol = viewModel.protocolRepository.selectedProtocol().first()
            // Picking the stored protocol again returns before any state write or apply.
            if (currentProtocol == VpnProtocol.fromName(protocolName)) return

            // When a change is allowed, the name only goes into state; applyProtocol is reached
            // otherwise.
            if (viewModel.isProtocolChangeAllowed()) {
                viewModel.updateStateVariant { t ->
                    t.copy(newSelectedProtocol = this@ConnectWithProtocolCoroutine.protocolName)
                }
            } else {
                viewModel.applyProtocol(protocolName)
            }
        }
    }
}

/*
 * Adapts the view model into a suspending callback. Each invoke passes the protocol, null
 * included, to provideProtocol and suspends until it returns.
 */
package app.event

import model2.VpnProtocol

/**
 * Reference to the suspending [HomeViewModel.provideProtocol].
 */
internal class ProtocolProviderRef(
    private val receiver: HomeViewModel
) : suspend (VpnProtocol?) -> Unit {

    suspend fun delegateProtocol(protocol: VpnProtocol?) {
        receiver.provideProtocol(protocol)
    }

    override suspend operator fun invoke(p1: VpnProtocol?) {
        delegateProtocol(p1)
    }
}

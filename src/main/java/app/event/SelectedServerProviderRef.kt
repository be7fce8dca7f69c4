/*
 * Adapts the view model into a suspending callback. Each server, null included, goes to
 * provideSelectedServer, and invoke suspends until it returns.
 */
package app.event

import app.server.Server

/**
 * Reference to the suspending [HomeViewModel.provideSelectedServer].
 */
internal class SelectedServerProviderRef(
    private val receiver: HomeViewModel
) : suspend (Server?) -> Unit {

    suspend fun delegateSelectedServer(server: Server?) {
        receiver.provideSelectedServer(server)
    }

    override suspend operator fun invoke(p1: Server?) {
        delegateSelectedServer(p1)
    }
}

/*
 * Lets a plain, non-suspending view-model method serve as a suspending callback, and invoke
 * forwards its argument, null included, through delegateConnectionConfig.
 */
package app.event

import model2.ConnectionConfigEntity

/**
 * Reference to [HomeViewModel.provideConnectionConfig], adapted to a suspending function type.
 */
internal class ConnectionConfigProviderRef(
    private val receiver: HomeViewModel
) : suspend (ConnectionConfigEntity?) -> Unit {

    fun delegateConnectionConfig(connectionConfig: ConnectionConfigEntity?) {
        // A null config is passed through unchanged.
        receiver.provideConnectionConfig(connectionConfig)
    }

    override suspend operator fun invoke(p1: ConnectionConfigEntity?) {
        delegateConnectionConfig(p1)
    }
}

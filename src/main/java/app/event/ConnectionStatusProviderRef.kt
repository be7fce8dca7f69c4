/*
 * Lets provideConnectionStatus be passed as a suspending callback value, and invoke forwards each
 * status, null included, through delegateConnectionStatus.
 */
package app.event

import model2.AppStatus

/**
 * Reference to the suspending [HomeViewModel.provideConnectionStatus].
 */
internal class ConnectionStatusProviderRef(
    private val receiver: HomeViewModel
) : suspend (AppStatus?) -> Unit {

    suspend fun delegateConnectionStatus(status: AppStatus?) {
        receiver.provideConnectionStatus(status)
    }

    override suspend operator fun invoke(p1: AppStatus?) {
        delegateConnectionStatus(p1)
    }
}

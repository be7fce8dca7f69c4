package app.event

import app.event.State as HomeState
import viewstate.AboutStateHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Calls [onUnhealthy] when the current state reports the app as unhealthy.
 */
class ConnectionCheckEffect(
    private val stateHolder: AboutStateHolder<HomeState>,
    private val onUnhealthy: () -> Unit,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Reads one state snapshot per call; a healthy state leaves onUnhealthy uncalled.
        val isAppHealthy = stateHolder.currentState().isAppHealthy
        if (!isAppHealthy) onUnhealthy()
    }
}

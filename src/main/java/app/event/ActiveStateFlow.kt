/*
 * Wraps an upstream flow of state holders so that collecting it yields only the entries
 * ActiveStateCollector lets through.
 */
package app.event

import app.event.State as AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import viewstate.AboutStateHolder

/**
 * Passes on only states with [AppState.permissionIsGranted] set.
 */
internal class ActiveStateFlow(
    private val flow: Flow<AboutStateHolder<AppState>>
) : Flow<AboutStateHolder<AppState>> {
    override suspend fun collect(collector: FlowCollector<AboutStateHolder<AppState>>) {
        // A new collector for each collect call keeps separate collections apart.
        flow.collect(ActiveStateCollector(collector))
    }
}

package app.event

import app.event.State as AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import viewstate.AboutStateHolder

/**
 * Second filter that passes on only states with [AppState.permissionIsGranted] set.
 */
internal class ActiveStateFlowAlt(
    private val flow: Flow<AboutStateHolder<AppState>>
) : Flow<AboutStateHolder<AppState>> {
    override suspend fun collect(collector: FlowCollector<AboutStateHolder<AppState>>) {
        // Same filter as ActiveStateFlow, so chaining both gives the same output as either.
        flow.collect(ActiveStateFlowAltCollector(collector))
    }
}

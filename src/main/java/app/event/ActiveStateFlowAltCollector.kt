/*
 * Filter stage used by ActiveStateFlowAlt, applying the same permission test as
 * ActiveStateCollector.
 */
package app.event

import app.event.State as AppState
import kotlinx.coroutines.flow.FlowCollector
import viewstate.AboutStateHolder

/**
 * Forwards a state only when [AppState.permissionIsGranted] is set.
 */
internal class ActiveStateFlowAltCollector(
    private val collector: FlowCollector<AboutStateHolder<AppState>>
) : FlowCollector<AboutStateHolder<AppState>> {
    override suspend fun emit(value: AboutStateHolder<AppState>) {
        // Dropped states are discarded, so downstream sees nothing until permission is granted.
        if (value.state.permissionIsGranted) {
            collector.emit(value)
        }
    }
}

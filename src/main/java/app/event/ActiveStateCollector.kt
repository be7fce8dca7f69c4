/*
 * Wraps a downstream collector as a filter stage on the state-holder stream, and ActiveStateFlow
 * creates one for each collection.
 */
package app.event

import app.event.State as AppState
import kotlinx.coroutines.flow.FlowCollector
import viewstate.AboutStateHolder

/**
 * Forwards a state only when [AppState.permissionIsGranted] is set.
 */
internal class ActiveStateCollector(
    private val collector: FlowCollector<AboutStateHolder<AppState>>
) : FlowCollector<AboutStateHolder<AppState>> {
    override suspend fun emit(value: AboutStateHolder<AppState>) {
        // States without permission are dropped silently and are not buffered.
        if (value.state.permissionIsGranted) {
            collector.emit(value)
        }
    }
}

/*
 * Filter stage that StartCancelingFlow installs for each collection of the state stream.
 */
package app.event

import app.event.State as AppState
import kotlinx.coroutines.flow.FlowCollector
import viewstate.AboutStateHolder

/**
 * Forwards a state only when its connection event is [ClickBrowser.StartCanceling].
 */
internal class StartCancelingCollector(
    private val collector: FlowCollector<AboutStateHolder<AppState>>
) : FlowCollector<AboutStateHolder<AppState>> {
    override suspend fun emit(value: AboutStateHolder<AppState>) {
        // Other connection events are dropped silently, and nothing is buffered or replayed.
        if (value.state.connectionEvent == ClickBrowser.StartCanceling) {
            collector.emit(value)
        }
    }
}

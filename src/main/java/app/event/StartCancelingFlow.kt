/*
 * Wraps an upstream state-holder flow. Each collect call wraps the downstream collector in a new
 * StartCancelingCollector, so filtering happens lazily for each collection.
 */
package app.event

import app.event.State as AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import viewstate.AboutStateHolder

/**
 * Passes on only states whose connection event is [ClickBrowser.StartCanceling].
 */
internal class StartCancelingFlow(
    private val flow: Flow<AboutStateHolder<AppState>>
) : Flow<AboutStateHolder<AppState>> {
    override suspend fun collect(collector: FlowCollector<AboutStateHolder<AppState>>) {
        flow.collect(StartCancelingCollector(collector))
    }
}

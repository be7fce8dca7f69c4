package app.event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only values greater than zero.
 */
internal class PositiveCountFlow(
    private val flow: Flow<Int>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect wraps its own collector around a fresh upstream collection.
        flow.collect(PositiveCountCollector(collector))
    }
}

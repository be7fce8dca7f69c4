package app.event

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards a value to [collector] only when it is greater than zero.
 */
internal class PositiveCountCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Zero and negative values are dropped; downstream receives only 1 and up.
        if (value > 0) {
            collector.emit(value)
        }
    }
}

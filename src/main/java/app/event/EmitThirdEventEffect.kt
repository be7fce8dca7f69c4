/*
 * Forwards a back-from-servers notice through the supplied callback, gated by a flag fixed at
 * construction.
 */
package app.event

import kotlinx.coroutines.CoroutineScope

/**
 * Sends [UiEvent.OnBackFromServers] when [shouldEmit] is set.
 */
class EmitThirdEventEffect(
    private val shouldEmit: Boolean,
    private val onEvent: (UiEvent) -> Unit,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Each call rereads the same flag, so every invocation sends the event again.
        if (shouldEmit) onEvent(UiEvent.OnBackFromServers)
    }
}

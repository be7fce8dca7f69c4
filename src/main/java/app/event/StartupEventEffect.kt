package app.event

import kotlinx.coroutines.CoroutineScope

/**
 * Reports whether the app runs on a TV and, if requested, starts connecting.
 */
class StartupEventEffect(
    private val onEvent: (UiEvent) -> Unit,
    private val isOnTv: Boolean,
    private val connectOnStart: Boolean,
) {
    /**
     * The TV flag is always sent first; the connect click follows only when connectOnStart is set.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        onEvent(UiEvent.UpdateIsOnTv(isOnTv))
        if (connectOnStart) onEvent(UiEvent.ClickConnection)
    }
}

/*
 * Requests the rate-app sheet only when the lifecycle is resumed at the moment the effect runs.
 */
package app.event

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Emits rate app sheet requests on lifecycle resumed.
 */
class ResumedEventEffect(
    private val onEvent: (UiEvent) -> Unit,
    private val lifecycleState: State<Lifecycle.State>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The state is read once per call, so STARTED, CREATED and every other state send nothing.
        val currentState = getLifecycleStateValue(lifecycleState)
        if (currentState == Lifecycle.State.RESUMED) onEvent(UiEvent.ProcessingRateAppSheetRequested)
    }
}

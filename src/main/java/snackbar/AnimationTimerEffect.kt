package snackbar

import androidx.compose.runtime.DisposableEffectResult
import java.util.Timer

class AnimationTimerEffect(
    private val timer: Timer,
    private val snackState: SnackState
) : DisposableEffectResult {
    /**
     * Stops any pending hide and clears the message when the effect is disposed.
     */
    override fun dispose() {
        with(timer) {
            cancel()
            purge()
            snackState.clearMessage()
        }
    }

}

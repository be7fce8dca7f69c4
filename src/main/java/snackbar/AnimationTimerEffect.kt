package snackbar

import androidx.compose.runtime.DisposableEffectResult
import java.util.Timer

class AnimationTimerEffect(
    private val timer: Timer,
    private val snackState: SnackState
) : DisposableEffectResult {
    private val message = snackState.messageState().value

    /**
     * Stops any pending hide and clears the message when the effect is disposed, unless a newer
     * message has replaced it.
     */
    override fun dispose() {
        with(timer) {
            cancel()
            purge()
            if (snackState.messageState().value == message) snackState.clearMessage()
        }
    }

}

/*
 * Sets the snack bar's visibility target to hidden and clears the SnackState message once its
 * delay elapses.
 */
package snackbar

import androidx.compose.animation.core.MutableTransitionState
import java.util.TimerTask

class HideTimerTask(
    private val state: MutableTransitionState<Boolean>,
    private val snackState: SnackState
) : TimerTask() {
    override fun run() {
        state.targetState = false

        snackState.clearMessage()
    }

}

package app.permissions

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One request for the system's VPN consent ([popup]): asked when made, answered once, then cleared.
 */
class VpnPermissionController(
    private val popup: Popup,
    private val dismissOnExit: Boolean,
) {
    class State(private val request: Boolean, private val answered: Boolean) {
        fun shouldRequest(): Boolean = request && !answered

        fun shouldCleanup(): Boolean = answered
    }

    private val state = MutableStateFlow(State(request = true, answered = false))

    fun state(): StateFlow<State> = state.asStateFlow()

    /** Ends the request with the user's answer and hands it to [onResult]. */
    fun onResult(granted: Boolean, onResult: (Boolean) -> Unit) {
        state.value = State(request = false, answered = true)
        onResult(granted)
    }

    /** Forgets the answered request. */
    fun clear() {
        state.value = State(request = false, answered = false)
    }

    /** The request is not asked again; an answer still to come is still taken. */
    fun dismiss() {
        if (state.value.shouldRequest()) state.value = State(request = false, answered = false)
    }
}

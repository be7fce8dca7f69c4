package app.event

import kotlinx.coroutines.CoroutineScope

// Handles a pending continue action: optionally opens sign-in, then forces logout.
class ContinueActionEffect(
    private val action: String,
    private val onEvent: (UiEvent) -> Unit,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (action.isEmpty()) return
        if (action == "continue_with_logout_and_sign_in_action") {
            onEvent(UiEvent.OpenSignInScreen)
        }
        // Any non-empty action forces logout; the sign-in action sends OpenSignInScreen first.
        onEvent(UiEvent.ForceLogout)
    }
}

/*
 * Inputs that SignInViewModel.handleEvent turns into state edits, credential calls or navigation.
 */
package signin

import android.content.Context

/**
 * Events from the sign-in screen.
 */
sealed class SignInEvent {
    data class FlagChanged(val isFlagged: Boolean) : SignInEvent()
    data class EmailChanged(val email: String) : SignInEvent()
    data class PasswordChanged(val password: String) : SignInEvent()
    /**
     * Ready and SignIn carry a Context because the credential store calls need one.
     */
    data class Ready(val context: Context) : SignInEvent()
    data class SignIn(val context: Context) : SignInEvent()
    data object RestorePassword : SignInEvent()
    data object Back : SignInEvent()
}

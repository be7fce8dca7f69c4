package app.auth.resetpassword

/**
 * Events from the reset-password screen and its success sheet.
 */
sealed class ResetPasswordEvent {
    data class EmailChanged(val email: String) : ResetPasswordEvent()
    data object BackClick : ResetPasswordEvent()
    data object ResendClick : ResetPasswordEvent()
    data object LoginClick : ResetPasswordEvent()
}

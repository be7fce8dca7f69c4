/*
 * Lists what the sign-up screen can send: back, email edits, the sign-up click, closing sheets, a
 * TV flag, opening sign-in.
 */
package app.signup

sealed class SignUpEvent {
    data object Back : SignUpEvent()
    data class OnEmailTextChanged(val email: String) : SignUpEvent()
    data object OnSignUpClick : SignUpEvent()
    data object OnSignUpSuccessSheetClose : SignUpEvent()
    data object CloseSheet : SignUpEvent()
    data class UpdateIsOnTv(val isOnTv: Boolean) : SignUpEvent()
    data object OnSignInOpen : SignUpEvent()
}

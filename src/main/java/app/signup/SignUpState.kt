/*
 * Sign-up screen values; every field has a default, so SignUpState() gives an empty form.
 */
package app.signup

data class SignUpState(
    val email: String = "",
    val signUpSuccessSheetVisibility: Boolean = false,
    val highlightInputField: Boolean = false,
    val isOnTv: Boolean = false,
)

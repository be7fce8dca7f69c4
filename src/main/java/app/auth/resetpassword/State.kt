/*
 * Immutable UI state for the password-reset screen.
 */
package app.auth.resetpassword

data class State(
    val highlightInputField: Boolean = false,
    val email: String = "",
    val resetSuccessSheetVisibility: Boolean = false
)

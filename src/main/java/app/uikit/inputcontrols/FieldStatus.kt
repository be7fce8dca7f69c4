package app.uikit.inputcontrols

import androidx.annotation.StringRes

/**
 * Status of a text field, shown by its border colour. Error also carries the message shown under
 * the field (0 shows none).
 */
sealed class FieldStatus {
    data object Idle : FieldStatus()
    data class Error(@StringRes val messageRes: Int) : FieldStatus()
    data object Success : FieldStatus()
    data object Warning : FieldStatus()
}

package snackbar

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/** The message a snack shows, as (title, description); null while nothing is shown. */
class SnackState {
    private val message = mutableStateOf<Pair<String, String>?>(null)

    fun messageState(): State<Pair<String, String>?> = message

    fun showSnack(title: String, description: String) {
        message.value = title to description
    }

    fun clearMessage() {
        message.value = null
    }
}

enum class SnackErrorType {
    WARNING,
    INFO,
}

sealed class SnackPosition {
    data object Fixed : SnackPosition()
}

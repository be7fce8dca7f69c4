package app.navigation2

import android.util.Patterns

/** Whether a text is an e-mail address, by Android's own address pattern. */
object EmailValidator {
    fun isValid(email: String): Boolean =
        email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isValidEmail(email: String): Boolean = isValid(email)
}

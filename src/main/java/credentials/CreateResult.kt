package credentials

/**
 * Outcome of saving a password to the password manager. Only Success carries the username.
 */
sealed interface CreateResult {

    data class Success(val username: String) : CreateResult
    data object Cancelled : CreateResult
    data object Failure : CreateResult
}

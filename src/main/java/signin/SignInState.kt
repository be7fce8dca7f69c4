package signin

/**
 * One isError flag marks both fields after a failed sign-in.
 */
data class SignInState(
    val email: String = "",
    val password: String = "",
    val isError: Boolean = false,
    val isFlagged: Boolean = false,
)

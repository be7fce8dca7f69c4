package account

/**
 * What the app knows about the signed-in session; token is null while signed out.
 */
data class AccountState(
    val token: String?,
)

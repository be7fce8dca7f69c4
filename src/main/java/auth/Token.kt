package auth

/**
 * The row of table auth_token: one stored token under id 1.
 */
data class Token(
    val id: Int = 1,
    val value: String,
)

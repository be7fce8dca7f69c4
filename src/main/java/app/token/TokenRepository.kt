/*
 * Gives the token as a flow or as a direct read; either may be null.
 */
package app.token

import auth.Token
import kotlinx.coroutines.flow.Flow

interface TokenRepository {
    fun observeToken(): Flow<Token?>

    fun getToken(): Token?
}

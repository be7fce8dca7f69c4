/*
 * Blocking reads and writes of the stored auth token, plus a stream that follows it.
 */
package auth

import kotlinx.coroutines.flow.Flow

interface AuthTokenDao {
    fun observeToken(): Flow<Token?>

    fun getToken(): Token?

    fun saveToken(token: Token)

    fun deleteToken()
}

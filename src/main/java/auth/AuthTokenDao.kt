package auth

import kotlinx.coroutines.flow.Flow

interface AuthTokenDao {
    fun observeToken(): Flow<Token?>

    fun getToken(): Token?
}

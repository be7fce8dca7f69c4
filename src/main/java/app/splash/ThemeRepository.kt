package app.splash

import kotlinx.coroutines.flow.Flow

/**
 * The pending sign-in change (the signed-in email) and the sign-in token the splash follows while
 * started; each value is marked handled after it is applied.
 */
interface ThemeRepository {
    fun observeState(): Flow<String?>

    suspend fun onSignInChanged()

    fun observeToken(): Flow<String?>

    suspend fun onTokenChanged()
}

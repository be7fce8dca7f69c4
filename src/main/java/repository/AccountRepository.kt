package repository

import account.Account
import kotlinx.coroutines.flow.Flow

/**
 * The signed-in account: the stored copy, its refresh from the backend, and the session and
 * force-logout state kept beside it.
 */
interface AccountRepository {
    fun getAccount(): Flow<Account?>

    suspend fun fetchAccount()

    suspend fun clearSession()

    suspend fun isForceLogoutShown(): Boolean

    suspend fun saveForceLogout(email: String)

    suspend fun clearForceLogout()
}

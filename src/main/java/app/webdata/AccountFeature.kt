package app.webdata

import account.Account
import kotlinx.coroutines.flow.Flow

/**
 * The signed-in account as the screens see it.
 */
interface AccountFeature {
    fun getAccount(): Flow<Account?>

    /** Fetches the account of the stored token and stores it. */
    suspend fun syncAccount()

    /** Drops the stored account and the token. */
    suspend fun logout()
}

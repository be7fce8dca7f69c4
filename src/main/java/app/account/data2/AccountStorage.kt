/*
 * Contract for keeping one Account: a one-shot load, save, clear, and an observable flow.
 */
package app.account.data2

import account.Account
import kotlinx.coroutines.flow.Flow

interface AccountStorage {
    suspend fun loadAccount(): Account?

    suspend fun saveAccount(account: Account)

    val account: Flow<Account?>

    suspend fun clear()
}

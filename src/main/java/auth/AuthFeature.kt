/*
 * A contract for following the account state as a stream of updates.
 */
package auth

import account.AccountState
import kotlinx.coroutines.flow.Flow

interface AuthFeature {
    fun observeAccountState(): Flow<AccountState?>
}

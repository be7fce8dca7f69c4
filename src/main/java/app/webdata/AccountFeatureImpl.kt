/*
 * Passes each AccountFeature call straight to AccountRepository, adding no state or logic of its
 * own, so the repository decides every result.
 */
package app.webdata

import account.Account
import kotlinx.coroutines.flow.Flow
import repository.AccountRepository

class AccountFeatureImpl(
    private val accountRepository: AccountRepository,
) : AccountFeature {

    override fun getAccount(): Flow<Account?> = accountRepository.getAccount()

    override suspend fun syncAccount() = accountRepository.fetchAccount()

    override suspend fun logout() = accountRepository.clearSession()
}

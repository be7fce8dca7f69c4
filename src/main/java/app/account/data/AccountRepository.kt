/*
 * Stores the account by forwarding each call to a DAO taken once from the database at
 * construction; load, save and clear each suspend on a single DAO call, and the account property
 * exposes the DAO's stream.
 */
package app.account.data

import account.Account
import app.account.data2.AccountStorage
import app.account.data2.AccountDao
import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.flow.Flow

internal class AccountRepository(
    private val database: VpnDatabase,
) : AccountStorage {

    //инстанс класс который содержить и обрабатывает работу с базой данных где хранится данные аккаунтов.
    private val accountDao: AccountDao = database.accountDao()

    override suspend fun loadAccount(): Account? {
        return accountDao.loadAccount()
    }

    override suspend fun saveAccount(account: Account) {
        accountDao.saveAccount(account)
    }

    /**
     * The getter asks the DAO for a new flow on every access instead of keeping one.
     */
    override val account: Flow<Account?>
        get() = accountDao.getAccount()

    override suspend fun clear() {
        accountDao.deleteAccount()
    }
}

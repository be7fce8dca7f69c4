/*
 * Serves the account repository from four stores: the account flow is read from AccountStorage and
 * refreshed by mapping the API response into it. clearSession empties that storage and drops the
 * token entry from encrypted preferences. Plain preferences hold a force-logout flag plus the last
 * email.
 */
package account3

import api.AccountApi
import app.account.data2.AccountStorage
import account.Account
import encrypted.EncryptedPreferencesStorage
import kotlinx.coroutines.flow.Flow
import mappers.AccountMapper
import storage.PreferencesStorage
import repository.AccountRepository

class AccountRepositoryImpl(
    private val accountApi: AccountApi,
    private val accountStorage: AccountStorage,
    private val encryptedPreferencesStorage: EncryptedPreferencesStorage,
    private val preferencesStorage: PreferencesStorage,
) : AccountRepository {

    override fun getAccount(): Flow<Account?> {
        return accountStorage.account
    }

    override suspend fun fetchAccount() {
        // When the mapper returns null, nothing is saved, so the stored account stays unchanged.
        AccountMapper.fromResponse(accountApi.getAccount())?.let { entity ->
            accountStorage.saveAccount(entity)
        }
    }

    override suspend fun clearSession() {
        // Removes the account and token only; the force-logout flag and saved email survive.
        accountStorage.clear()
        encryptedPreferencesStorage.remove(TOKEN_STORAGE_KEY)
    }

    override suspend fun isForceLogoutShown(): Boolean =
        preferencesStorage.getBoolean(KEY_SHOW_FORCE_LOGOUT)

    /**
     * clearForceLogout later resets only the flag, so this email stays stored.
     */
    override suspend fun saveForceLogout(email: String) {
        preferencesStorage.putBoolean(true, KEY_SHOW_FORCE_LOGOUT)
        preferencesStorage.putString(email, KEY_LAST_LOGGED_IN_EMAIL)
    }

    override suspend fun clearForceLogout() {
        preferencesStorage.putBoolean(false, KEY_SHOW_FORCE_LOGOUT)
    }

    private companion object {
        const val TOKEN_STORAGE_KEY = "ActivePoolStorageImpl.AUTH_TOKEN"
        const val KEY_SHOW_FORCE_LOGOUT = "AccountRepositoryImpl.KEY_SHOW_FORCE_LOGOUT"
        const val KEY_LAST_LOGGED_IN_EMAIL = "AccountRepositoryImpl.KEY_LAST_LOGGED_IN_EMAIL"
    }

}

package app.auth

import account.Account
import ads.loader.AdSource
import app.account.data2.AccountStorage
import auth.AuthTokenDao
import auth.Token
import encrypted.EncryptedPreferencesStorage
import kotlinx.coroutines.flow.Flow

/**
 * The auth calls behind AuthGateway: a token from login or register is kept in encrypted
 * preferences under the key AuthSession sends and AccountRepositoryImpl.clearSession removes,
 * and in the auth_token table that AuthFeature (the VPN global config's token) follows.
 */
class AuthRepositoryImpl(
    private val authRepository: AuthRepository,
    private val accountStorage: AccountStorage,
    private val encryptedPreferencesStorage: EncryptedPreferencesStorage,
    private val authTokenDao: AuthTokenDao,
) : AdSource {

    override fun getState(): Flow<Account?> = accountStorage.account

    /** Asks the backend whether the stored token is still valid. */
    override suspend fun load(): Boolean = authRepository.checkToken().data.isValid

    /** Sign-in: the password goes out as its MD5 hex (AuthRepository.login). */
    override suspend fun requestInterstitial(adUnitId: String, placement: String) {
        saveToken(authRepository.login(adUnitId, placement).data.token)
    }

    /** Sign-up with the e-mail and the country code. */
    override suspend fun requestBanner(adUnitId: String, placement: String) {
        saveToken(authRepository.register(adUnitId, placement).data.token)
    }

    /** Password reset mail for the e-mail and the country code. */
    override suspend fun requestAd(adUnitId: String, placement: String) {
        authRepository.forgotPassword(adUnitId, placement)
    }

    /** Sign-out: the backend is told (failures ignored), then the token is dropped. */
    override suspend fun show() {
        authRepository.logout()
        encryptedPreferencesStorage.remove(AUTH_TOKEN_KEY)
        authTokenDao.deleteToken()
    }

    private fun saveToken(token: String) {
        encryptedPreferencesStorage.putString(AUTH_TOKEN_KEY, token)
        authTokenDao.saveToken(Token(value = token))
    }

    private companion object {
        const val AUTH_TOKEN_KEY = "ActivePoolStorageImpl.AUTH_TOKEN"
    }
}

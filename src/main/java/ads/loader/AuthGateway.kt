/*
 * Passes each auth operation straight to an AdSource, one call per method, with no logic of its
 * own and with arguments forwarded unchanged.
 */
package ads.loader

class AuthGateway(
    private val authRepository: AdSource
) {
    fun getAccount() = authRepository.getState()

    suspend fun signOut() = authRepository.show()

    suspend fun signIn(email: String, password: String) = authRepository.requestInterstitial(email, password)

    suspend fun signUp(email: String, region: String) = authRepository.requestBanner(email, region)

    suspend fun resetPassword(email: String, region: String) = authRepository.requestAd(email, region)

    suspend fun refreshSession() = authRepository.load()
}

package auth

import account.AccountState
import app.token.TokenRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Follows the stored auth token (table auth_token); a missing row gives a state without a token.
 */
class AuthFeatureImpl(
    private val tokenRepository: TokenRepository,
) : AuthFeature {

    override fun observeAccountState(): Flow<AccountState?> =
        tokenRepository.observeToken()
            .map { token -> AccountState(token = token?.value) }
            .distinctUntilChanged()
}

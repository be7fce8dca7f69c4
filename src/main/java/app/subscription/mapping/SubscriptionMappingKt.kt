/*
 * Maps auth responses and tokens to AccountState. The BaseResponse extensions cast data without
 * checking, so callers must pass responses that carry the matching payload type, or the cast
 * throws.
 */
package app.subscription.mapping

import account.AccountState
import app.auth.model.AuthResponse
import app.auth.model.CheckTokenResponse
import app.network.api.BaseResponse
import auth.Token

fun BaseResponse<*>.toPlanInfoFromWrapper(): AccountState =
    AccountState(token = (data as AuthResponse).token)

fun BaseResponse<*>.isPremiumActive(): Boolean {
    return (data as CheckTokenResponse).isValid
}

fun Token.toPlanInfo(): AccountState {
    return AccountState(
        token = value,
    )
}

/*
 * Fetches the account with the session's HTTP client and unwraps the data field of the response.
 */
package api

import app.network.AuthSession
import app.network.api.BaseResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header

class AccountApi(
    private val networkClient: AuthSession,
) {

    /** The account of the stored token: `GET account`, wrapped as `{data}`. */
    suspend fun getAccount(): AccountResponse? {
        return networkClient.httpClient.get("account") {
            val token = networkClient.authToken
            // Without a stored token the request goes out with no Authorization header.
            if (token != null) {
                header("Authorization", "Bearer $token")
            }
        }.body<BaseResponse<AccountResponse?>>().data
    }
}

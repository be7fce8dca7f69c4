/*
 * Posts device push tokens through the shared AuthSession's HTTP client and decodes the JSON reply
 * as TokenResponse. Both methods build the same POST request, with an optional bearer header, a
 * JSON content type and an optional body, and differ only in path and body type.
 */
package pushtoken

import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import app.network.AuthSession
import app.push.models.AddTokenBody
import app.push.models.RefreshTokenBody
import app.push.models.TokenResponse

class TokenClient(
    private val networkClient: AuthSession
) {

    suspend fun refreshToken(body: RefreshTokenBody?): TokenResponse {
        val response: HttpResponse = networkClient.httpClient.request {
            method = HttpMethod.Post
            url("device-token/refresh")

            // The token is read on every call; when it is null, the request goes out with no
            // Authorization header.
            networkClient.authToken?.let {
                header(HttpHeaders.Authorization, "Bearer $it")
            }

            contentType(io.ktor.http.ContentType.Application.Json)
            // The body is sent with an untyped (Any) body type and only when present
            if (body != null) {
                setBody<Any>(body)
            }
        }
        // The target type TokenResponse comes from the return type, and a reply that cannot be
        // decoded into it throws here.
        return response.body()
    }

    suspend fun registerToken(body: AddTokenBody?): TokenResponse {
        val response: HttpResponse = networkClient.httpClient.request {
            method = HttpMethod.Post
            url("device-token/add")

            networkClient.authToken?.let {
                header(HttpHeaders.Authorization, "Bearer $it")
            }

            contentType(io.ktor.http.ContentType.Application.Json)
            // When body is null, the JSON Content-Type is still set but no payload is sent.
            if (body != null) {
                setBody<Any>(body)
            }
        }

        return response.body()
    }

}

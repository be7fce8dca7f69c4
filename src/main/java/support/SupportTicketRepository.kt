/*
 * Submits a support ticket by posting an optional JSON request through an authenticated HTTP
 * client.
 */
package support

import network.client.entity.FaqRequest
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import app.network.AuthSession

class SupportTicketRepository(
    private val networkClient: AuthSession
) {

    /**
     * Reading the body as Unit makes the call wait for the response before returning.
     */
    suspend fun createTicket(request: FaqRequest?) {
        networkClient.httpClient.post("v2/user/support/ticket") {
            // The Authorization header is added only when a token exists.
            networkClient.authToken?.let { token ->
                header("Authorization", "Bearer $token")
            }
            contentType(ContentType.Application.Json)
            // A null request sends no body, though the JSON content type is still set.
            if (request != null) {
                setBody<Any>(request)
            }
        }.body<Unit>()

    }

}

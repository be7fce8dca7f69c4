package app.network.request

import app.network.AuthSession
import app.network.api.BaseResponse
import com.brivofen.globalconfig.utils.Encryptor
import geo.CountryTimeZones
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import network.client.entity.ServerResponse

/**
 * Loads the server list from the backend (base RemoteConfig.url, through AuthSession's client and
 * its headers).
 */
class ServerListLoader(
    private val authSession: AuthSession,
) {
    /** The server list; a known country of the device is sent so the backend can mark the nearest. */
    suspend fun fetchServerList(country: CountryTimeZones?): List<ServerResponse> =
        authSession.httpClient.get("servers") {
            authSession.authToken?.let { header("Authorization", "Bearer $it") }
            country?.let { parameter("country", it.name.lowercase()) }
        }.body<BaseResponse<List<ServerResponse>>>().data

    /** The node flavor's list, from the node-server route of the native config library. */
    suspend fun fetchResponseBody(): List<ServerResponse> =
        authSession.httpClient.get(Encryptor.fetchNodeServerRoute()) {
            authSession.authToken?.let { header("Authorization", "Bearer $it") }
        }.body()
}

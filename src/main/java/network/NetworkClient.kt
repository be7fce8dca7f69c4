package network

import android.content.Context
import app.network.api.BaseResponse
import com.brivofen.globalconfig.utils.Encryptor
import app.network2.ResponseValidatorPlugin
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Client of the connection-config route: a GET on the full URL the global config names, with the
 * given headers and query parameters (null values are left out); the answer is `{"data": ...}`
 * carrying the encrypted config.
 */
class NetworkClient {
    private val json = Json { ignoreUnknownKeys = true }

    private val httpClient = HttpClient(OkHttp) {
        install(HttpTimeout) {
            requestTimeoutMillis = 10_000L
            connectTimeoutMillis = 10_000L
            socketTimeoutMillis = 10_000L
        }
        install(ContentNegotiation) { json(json) }
        // Failures arrive as NetworkException with the status, as ConnectionConfigRepositoryImpl reads them.
        ResponseValidatorPlugin.install(this)
    }

    suspend fun request(
        url: String,
        headers: Map<String, String>,
        vararg params: Pair<String, Any?>,
    ): BaseResponse<String?> =
        httpClient.get(url) {
            headers.forEach { (key, value) -> header(key, value) }
            params.forEach { (key, value) -> if (value != null) parameter(key, value) }
        }.body()

    companion object {
        /** The device fingerprint sent as VPN-APP / FVP-APP. */
        fun appHeader(context: Context): String = Encryptor.createEncryptedPayload(context)

        /** The app UUID sent as UUID-APP. */
        fun deviceUuid(): String = Encryptor.fetchAppUuid()
    }
}

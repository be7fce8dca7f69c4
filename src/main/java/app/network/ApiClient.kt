package app.network

import Ub.a_2
import app.config2.RemoteConfig
import app.network2.LoggingPlugin
import app.network2.ResponseValidatorPlugin
import app.network2.StatusLogPlugin
import app.network2.UserAgentFormatter
import fc.l_2
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.serialization.kotlinx.json.json
import jc.Q_2
import jc.V_2
import kotlinx.serialization.json.Json
import network.client.entity.BasePayloadResponse

class ApiClient(
    private val globalConfig: RemoteConfig,
    json: Json,
) {
    private val httpClient = HttpClient(a_2) {
        install(HttpTimeout) {
            // Twice the 10 s limit used by TelegraphNetworkClient.
            val timeout = 20_000L
            requestTimeoutMillis = timeout
            connectTimeoutMillis = timeout
            socketTimeoutMillis = timeout
        }
        install(ContentNegotiation) { json(json) }
        defaultRequest {
            d(globalConfig.cdnUrl)
            e(globalConfig.cdnUrl)
            header("Content-Type", "application/json")
            header(
                key = "user-agent",
                value = UserAgentFormatter.buildUserAgent(globalConfig.buildParams.clientInfo()),
            )
        }
        LoggingPlugin.install(this)
        StatusLogPlugin.install(this)
        ResponseValidatorPlugin.install(this)
    }

    suspend fun request(
        path: String,
        headers: Map<String, String>? = null,
        host: String? = null,
    ): BasePayloadResponse {
        val response = httpClient.get {
            // Without a host, the request keeps whatever defaultRequest set up.
            if (host != null) {
                V_2.l(url, host)
            }
            Q_2.j(url, path)
            // A null map adds nothing; given entries are applied after the default headers.
            headers?.forEach { (key, value) ->
                l_2.c(this, key, value)
            }
        }
        // Errors from the call or from decoding are not caught and reach the caller.
        return response.body()
    }
}

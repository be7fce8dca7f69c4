/*
 * Fetches JSON and text files with one shared Ktor client on OkHttp, whose base URL is the
 * configured CDN URL. Both request methods build a GET the same way: an optional host replaces the
 * base URL, then the path is appended. `request` decodes the body into `BasePayloadResponse`
 * through the JSON content negotiation set up in the client; `requestText` returns the raw body
 * instead.
 */
package app.network

import app.config2.RemoteConfig
import app.network2.LoggingPlugin
import app.network2.ResponseValidatorPlugin
import app.network2.StatusLogPlugin
import app.network2.UserAgentFormatter
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.appendPathSegments
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import network.client.entity.BasePayloadResponse

class ApiClient(
    private val globalConfig: RemoteConfig,
    json: Json,
) {
    /**
     * The client is built once per ApiClient, so every call shares the 20 s timeouts, the JSON
     * converter and the default URL and headers.
     */
    private val httpClient = HttpClient(OkHttp) {
        install(HttpTimeout) {
            val timeout = 20_000L
            requestTimeoutMillis = timeout
            connectTimeoutMillis = timeout
            socketTimeoutMillis = timeout
        }
        install(ContentNegotiation) { json(json) }
        // Calls without a host resolve their path against cdnUrl; the user-agent is rebuilt from
        // the configured versionName.
        defaultRequest {
            url(globalConfig.cdnUrl)
            url(globalConfig.cdnUrl)
            header("Content-Type", "application/json")
            header(
                key = "user-agent",
                value = UserAgentFormatter.buildUserAgent(globalConfig.buildParams.versionName),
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
            if (host != null) {
                // takeFrom replaces the whole default URL with the host string, so the path is
                // then appended to that host's own path, not to cdnUrl.
                url.takeFrom(host)
            }
            // appendPathSegments splits on "/", so "a/b.json" adds the segments a and b after any
            // existing path.
            url.appendPathSegments(path)
            headers?.forEach { (key, value) ->
                header(key, value)
            }
        }
        // Decoding goes through ContentNegotiation with the injected Json; a body that does not
        // match BasePayloadResponse makes this throw.
        return response.body()
    }

    /** The body of a GET as plain text, for files not wrapped as {"data": ...}. */
    suspend fun requestText(path: String, host: String? = null): String =
        httpClient.get {
            if (host != null) {
                url.takeFrom(host)
            }
            url.appendPathSegments(path)
        }.bodyAsText()
}

/*
 * Loads popup definitions from the cdnUrl host with a dedicated Ktor client. Its setup matches the
 * authenticated client but sends no identity or fingerprint headers. The client is built once at
 * construction. fetchPopups is the only request path: it takes a caller-supplied URL and optional
 * query parameters and decodes the reply into a list.
 */
package app.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import app.config2.RemoteConfig
import app.network2.LoggingPlugin
import app.network2.ResponseValidatorPlugin
import app.network2.StatusLogPlugin
import app.network2.UserAgentFormatter
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import kotlinx.serialization.json.Json
import network.client.entity.PopupResponse
import io.ktor.serialization.kotlinx.json.json

class PopupService(
    private val globalConfig: RemoteConfig,
    json: Json,
) {

    private val httpClient: HttpClient = HttpClient(OkHttp) {
        configureHttpClient(json, this@PopupService)
    }

    private fun HttpClientConfig<*>.configureHttpClient(json: Json, popupService: PopupService) {
        install(HttpTimeout) { configureTimeouts() }
        install(ContentNegotiation) { configureJson(json) }
        defaultRequest { configureDefaultRequest(popupService) }
        LoggingPlugin.install(this)
        StatusLogPlugin.install(this)
        ResponseValidatorPlugin.install(this)
    }

    /**
     * Ten seconds applies alike to the whole request, to connecting and to socket inactivity.
     */
    private fun HttpTimeoutConfig.configureTimeouts() {
        requestTimeoutMillis = 10000
        connectTimeoutMillis = 10000
        socketTimeoutMillis = 10000
    }

    /**
     * Only the default JSON content type is registered here, unlike the geolocation client, so
     * replies labelled with another type are not handled by this converter.
     */
    private fun ContentNegotiationConfig.configureJson(json: Json) {
        json(json)
    }

    private fun DefaultRequest.DefaultRequestBuilder.configureDefaultRequest(popupService: PopupService) {
        // Because the base is cdnUrl, a relative url passed to fetchPopups resolves against this
        // host.
        url(popupService.globalConfig.cdnUrl)
        url(popupService.globalConfig.cdnUrl)
        header("Content-Type", "application/json")
        header("user-agent", UserAgentFormatter.buildUserAgent(popupService.globalConfig.buildParams.versionName))
    }

    /**
     * A null or empty map adds no parameters. Each entry becomes one query parameter: for example,
     * mapOf("lang" to "en") sends url?lang=en.
     */
    suspend fun fetchPopups(
        url: String,
        queryParameters: Map<String, String>? = null
    ): List<PopupResponse> {
        // The response must be a JSON array for body() to decode it into List<PopupResponse>;
        // otherwise decoding throws to the caller.
        return httpClient.get(url) {
            queryParameters?.forEach { (key, value) ->
                parameter(key, value)
            }
        }.body()
    }
}

/*
 * Fetches a GeolocationResponse from the gapiUrl host through a Ktor client of its own, separate
 * from the other services. Construction wires shorter timeouts, JSON decoding for any content
 * type, the default URL and headers, and the shared logging, status and validation plugins.
 * fetchGeolocation is the only request made through this client. The class is open and has an
 * empty companion object.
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
import io.ktor.http.ContentType
import kotlinx.serialization.json.Json
import network.client.entity.GeolocationResponse
import io.ktor.serialization.kotlinx.json.json

open class GeolocationService(
    private val globalConfig: RemoteConfig,
    json: Json,
) {

    /**
     * The client is built once when the service is constructed.
     */
    private val httpClient: HttpClient = HttpClient(OkHttp) {
        configureHttpClient(json, this@GeolocationService)
    }

    private fun HttpClientConfig<*>.configureHttpClient(json: Json, service: GeolocationService) {
        install(HttpTimeout) { configureTimeouts() }
        install(ContentNegotiation) { configureJson(json) }
        defaultRequest { configureDefaultRequest(service) }
        LoggingPlugin.install(this)
        StatusLogPlugin.install(this)
        ResponseValidatorPlugin.install(this)
    }

    private fun HttpTimeoutConfig.configureTimeouts() {
        // Five seconds for each phase, half the ten used by the other clients here, so a slow
        // lookup gives up sooner.
        requestTimeoutMillis = 5000L
        connectTimeoutMillis = 5000L
        socketTimeoutMillis = 5000L
    }

    // Decodes the response as JSON whatever content type the server reports.
    private fun ContentNegotiationConfig.configureJson(json: Json) {
        json(json, ContentType.Any)
    }

    private fun DefaultRequest.DefaultRequestBuilder.configureDefaultRequest(service: GeolocationService) {
        // Only the base URL and two headers are set here, with no identity or fingerprint headers.
        url(service.globalConfig.gapiUrl)
        url(service.globalConfig.gapiUrl)
        header("Content-Type", "application/json")
        header("user-agent", UserAgentFormatter.buildUserAgent(service.globalConfig.buildParams.versionName))
    }

    /**
     * Sends a GET to the URL from GeolocationEndpoint, with defaultRequest filling in any parts it
     * leaves out from gapiUrl and adding the headers. The body is decoded into
     * GeolocationResponse, and a timeout or a decoding failure reaches the caller as an exception.
     */
    suspend fun fetchGeolocation(): GeolocationResponse {
        val url = GeolocationEndpoint.url()
        return httpClient.get(url).body()
    }

    companion object
}

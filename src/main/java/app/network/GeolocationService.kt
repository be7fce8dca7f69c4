package app.network

import Qb.HttpClient
import Qb.HttpClientConfig
import Rb.body
import Xb.DefaultRequest
import Xb.HttpTimeout
import Xb.HttpTimeoutConfig
import Xb.defaultRequest
import app.error.ContentNegotiation
import app.error.ContentNegotiationConfig
import app.config2.RemoteConfig
import app.network2.LoggingPlugin
import app.network2.ResponseValidatorPlugin
import app.network2.StatusLogPlugin
import app.network2.UserAgentFormatter
import fc.get
import fc.header
import jc.ContentType
import kotlinx.serialization.json.Json
import network.client.entity.GeolocationResponse
import app.network.json.json

open class GeolocationService(
    private val globalConfig: RemoteConfig,
    json: Json,
) {

    /**
     * Each service instance builds one client and reuses it for every call; the constructor's json
     * is used only here.
     */
    private val httpClient: HttpClient = HttpClient(Ub.a_2.a) {
        configureHttpClient(json, this@GeolocationService)
    }

    /**
     * Plugins go in this order: timeouts, JSON decoding, default request, then logging, status
     * logging and response validation.
     */
    private fun HttpClientConfig<*>.configureHttpClient(json: Json, service: GeolocationService) {
        install(HttpTimeout) { configureTimeouts() }
        install(ContentNegotiation) { configureJson(json) }
        defaultRequest { configureDefaultRequest(service) }
        LoggingPlugin.install(this)
        StatusLogPlugin.install(this)
        ResponseValidatorPlugin.install(this)
    }

    private fun HttpTimeoutConfig.configureTimeouts() {
        // All three take the same 5000 here, half the 10000 that AuthSession and PopupService
        // pass.
        f(5000L)
        e(5000L)
        g(5000L)
    }

    // Decodes the response as JSON whatever content type the server reports.
    private fun ContentNegotiationConfig.configureJson(json: Json) {
        json(json, ContentType.Any)
    }

    private fun DefaultRequest.DefaultRequestBuilder.configureDefaultRequest(service: GeolocationService) {
        this.d(service.globalConfig.gapiUrl)
        this.e(service.globalConfig.gapiUrl)
        header("Content-Type", "application/json")
        header("user-agent", UserAgentFormatter.buildUserAgent(service.globalConfig.buildParams.appVersion))
    }

    suspend fun fetchGeolocation(): GeolocationResponse {
        // A body that does not decode into GeolocationResponse makes this call throw instead of
        // returning.
        val url = GeolocationEndpoint.url()
        return httpClient.get(url).body()
    }

    companion object
}

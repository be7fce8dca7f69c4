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
import fc.parameter
import kotlinx.serialization.json.Json
import network.client.entity.PopupResponse
import app.network.json.json

class PopupService(
    private val globalConfig: RemoteConfig,
    json: Json,
) {

    private val httpClient: HttpClient = HttpClient(Ub.a_2.a) {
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

    private fun HttpTimeoutConfig.configureTimeouts() {
        // Same 10000 for all three, matching AuthSession and double GeolocationService's 5000.
        f(10000)
        e(10000)
        g(10000)
    }

    private fun ContentNegotiationConfig.configureJson(json: Json) {
        json(json)
    }

    private fun DefaultRequest.DefaultRequestBuilder.configureDefaultRequest(popupService: PopupService) {
        // Base address comes from cdnUrl, while the other services use gapiUrl and url.
        this.d(popupService.globalConfig.cdnUrl)
        this.e(popupService.globalConfig.cdnUrl)
        header("Content-Type", "application/json")
        header("user-agent", UserAgentFormatter.buildUserAgent(popupService.globalConfig.buildParams.appVersion))
    }

    /**
     * A null or empty map adds no query parameters, and each key appears at most once since it
     * comes from a Map.
     */
    suspend fun fetchPopups(
        url: String,
        queryParameters: Map<String, String>? = null
    ): List<PopupResponse> {
        // The body must decode as a JSON list of PopupResponse, or the call throws.
        return httpClient.get(url) {
            queryParameters?.forEach { (key, value) ->
                parameter(key, value)
            }
        }.body()
    }
}

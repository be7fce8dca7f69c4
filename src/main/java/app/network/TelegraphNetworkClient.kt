/*
 * Reaches remote domains over HTTPS with its own Ktor client: it loads a page from the telegraph
 * host and checks whether candidate API and GEO domains answer as expected. Each public method
 * first reduces its input to a bare host through getHost, so any scheme, port or path in the input
 * is dropped and HTTPS is forced. The two verify methods return the caller's original domain
 * string on success and null otherwise, logging each outcome. They catch request exceptions, while
 * getPage lets them reach the caller.
 */
package app.network

import io.ktor.client.engine.okhttp.OkHttp
import app.config2.RemoteConfig
import app.logging.Crashlytics
import app.network2.LoggingPlugin
import app.network2.ResponseValidatorPlugin
import app.network2.StatusLogPlugin
import app.network2.UserAgentFormatter
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.serialization.kotlinx.json.json
import io.ktor.http.URLProtocol
import io.ktor.http.path
import kotlinx.serialization.json.Json
import network.client.entity.TelegraphResponse
import java.net.URL

open class TelegraphNetworkClient(
    private val globalConfig: RemoteConfig,
    json: Json,
) {
    /**
     * Timeouts here are 10 s, and no base URL is set, so every request must supply its host.
     */
    private val httpClient = HttpClient(OkHttp) {
        install(HttpTimeout) {
            val timeout = 10_000L
            requestTimeoutMillis = timeout
            connectTimeoutMillis = timeout
            socketTimeoutMillis = timeout
        }
        install(ContentNegotiation) { json(json) }
        defaultRequest {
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

    /**
     * Returns null without any request when telegraphUrl yields no host.
     */
    suspend fun getPage(): TelegraphResponse? {
        val domainHost = getHost(url = globalConfig.telegraphUrl) ?: return null
        val response = httpClient.get {
            url {
                protocol = URLProtocol.HTTPS
                host = domainHost
                path(telegraphPagePath())
            }
        }
        return response.body()
    }

    /**
     * The request goes to the root path; only a body byte-for-byte equal to the JSON below passes,
     * so added whitespace or fields fail.
     */
    suspend fun verifyApiDomain(domain: String): String? {
        val domainHost = getHost(url = domain) ?: return null
        try {
            val response = httpClient.get {
                url {
                    protocol = URLProtocol.HTTPS
                    host = domainHost
                }
            }
            val responseText = response.bodyAsText()
            // 验证 API 服务返回是否为 {"service":"OK"}
            if (responseText == """{"service":"OK"}""") {
                "✅ verified API domain $domain".also { Crashlytics.logDebug("TelegraphNetworkClient", it) }
                return domain
            } else {
                "❌ unverified API domain $domain".also { Crashlytics.logDebug("TelegraphNetworkClient", it) }
                return null
            }
        } catch (e: Exception) {
            "❗ API verification failed for $domain: ${e.message}".also { Crashlytics.logThrowable("TelegraphNetworkClient", it) }
        }
        // Reached only after an exception, because both branches above return.
        return null
    }

    suspend fun verifyGeoDomain(domain: String): String? {
        val domainHost = getHost(url = domain) ?: return null
        try {
            val response = httpClient.get {
                url {
                    protocol = URLProtocol.HTTPS
                    host = domainHost
                    // The GEO check always asks the /ip path of the candidate host.
                    path("ip")
                }
            }
            val responseText = response.bodyAsText()
            // 验证 GEO服务返回是否包含 country_code ，且其值有效
            val hasCountryCode = responseText.contains("\"country_code\"")
            // For {"country_code":"DE","x":1} the three cuts give :"DE","x":1}, then DE","x":1},
            // then DE. When the key is absent the first cut keeps the whole text, which is why
            // hasCountryCode is checked too.
            val country = responseText
                .substringAfter("\"country_code\"")  // 截取country_code之后内容
                .substringAfter(":\"")    // 去除前面的:"
                .substringBefore("\",")   // 截取后续分割符之前
            // Only empty, blank or literal "null" values are rejected; the code's format is not
            // checked.
            val isCountryValid = isValidCountry(country)
            if (hasCountryCode && isCountryValid) {
                "✅ verified GEO domain $domain".also { Crashlytics.logDebug("TelegraphNetworkClient", it) }
                return domain
            }
            "❌ unverified GEO domain $domain".also { Crashlytics.logDebug("TelegraphNetworkClient", it) }
        } catch (e: Exception) {
            "❗ GEO verification failed for $domain: ${e.message}".also { Crashlytics.logThrowable("TelegraphNetworkClient", it) }
        }
        return null
    }

    /**
     * A string without a scheme, such as example.com, makes URL throw, so this logs the error and
     * returns null.
     */
    private fun getHost(url: String) = try {
        URL(url).host
    } catch (e: Exception) {
        "❗ Invalid host string: $url".also { Crashlytics.logError("TelegraphNetworkClient", it, e) }
        null
    }

    private fun isValidCountry(value: String?): Boolean = when {
        value.isNullOrEmpty() -> false      // 为空
        value.isBlank() -> false            // 空白字符
        value == "null" -> false            // 字符串"null"
        else -> true                        // 检查通过
    }
}

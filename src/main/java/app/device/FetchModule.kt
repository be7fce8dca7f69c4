/*
 * Turns a JSON fetch description into an HTTP call, runs it on a background coroutine scope, and
 * hands the outcome to a callback as a JavaScript object-literal string. fetch decodes FetchProps
 * and fills an HttpRequestBuilder with the URL, optional timeouts, headers, method and body. It
 * then executes the request with the shared client and escapes the status text, URL and body
 * before formatting them. Any failure other than cancellation becomes an error literal sent to the
 * same callback. close tears down both the scope and the client.
 */
package app.device

import app.params.EnvironmentCheck
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.compression.ContentEncodingConfig
import io.ktor.client.plugins.compression.compress
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.util.appendAll
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import R.JsonHolder
import R.escapeJs

/**
 * The scope carries its own Job so close can cancel every launched fetch at once. The client both
 * compresses and decompresses with gzip, logs everything only in dev or local environments, and
 * installs HttpTimeout so per-request timeout blocks take effect.
 */
open class FetchModule(
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + CoroutineName("AcmeFetch") + Job()),
    private val httpClient: HttpClient = HttpClient {
        install(ContentEncoding) {
            mode = ContentEncodingConfig.Mode.All
            gzip()
        }
        if (EnvironmentCheck.devOrLocal()) install(Logging) {
            logger = Logger.SIMPLE
            level = LogLevel.ALL
        }
        install(HttpTimeout)
    }
) : JsModule {

    @Serializable
    data class FetchProps(
        val resource: String? = null,
        val props: Props
    ) {
        @Serializable
        data class Props(
            val method: String = "GET",
            val headers: Map<String, String> = emptyMap(),
            val body: String? = null,
            val ktor: Ktor? = null
        )

        @Serializable
        data class Ktor(
            val connectTimeoutMillis: Long? = null,
            val requestTimeoutMillis: Long? = null,
            val socketTimeoutMillis: Long? = null
        )
    }

    // Returns the launched Job. When json is null, props is null, so the request goes to an empty
    // URL with GET and no headers or body.
    fun fetch(json: JsonElement?, callback: suspend (String) -> Unit) = scope.launch {
        try {
            val props = json?.let { it -> JsonHolder.json.decodeFromJsonElement<FetchProps?>(it) }

            val url = props?.resource ?: ""
            val method = props?.props?.method ?: "GET"
            val headers = props?.props?.headers ?: emptyMap()

            val requestProps = props?.props

            val body = requestProps?.body
            val ktorOptions = requestProps?.ktor

            val request = HttpRequestBuilder().apply {

                url(url)

                if (ktorOptions != null) {
                    timeout {
                        connectTimeoutMillis = ktorOptions.connectTimeoutMillis
                        requestTimeoutMillis = ktorOptions.requestTimeoutMillis
                        socketTimeoutMillis = ktorOptions.socketTimeoutMillis
                    }
                }

                headers {
                    // Content-Encoding is kept out here because compress below sets the request
                    // encoding itself; any header whose value is gzip is also dropped.
                    headers.filter { it.key != "Content-Encoding" && it.value != "gzip" }.forEach { append(it.key, it.value) }
                }

                this.method = HttpMethod.Companion.parse(method)

                // The match is exact on the original map, so "content-encoding" or "GZIP" leaves
                // isGzip false and the body is sent uncompressed.
                val isGzip = headers["Content-Encoding"] == "gzip"

                if (isGzip) {
                    compress("gzip")
                }

                if (body != null) {
                    // The isGzip flag is passed through so subclasses overriding encodeBody can
                    // react to it.
                    val bytes = encodeBody(body, isGzip)

                    setBody(bytes)

                }
            }

            val response = HttpStatement(request, httpClient).execute()

            val responseBody = response.bodyAsText()

            // The body is escaped because it is embedded between backticks in the literal below.
            val escapedBody = responseBody.escapeJs()

            callback(
                "{status:${response.status.value},statusText:'${response.status.description.escapeJs()}',url:'${url.escapeJs()}',body:`${escapedBody}`}"
            )

        } catch (ce: CancellationException) {
            // Rethrown so a cancellation from close is not reported to the callback as a fetch
            // error.
            throw ce
        } catch (e: Throwable) {
            println("fetch failed ${e.message}")
            // A null message becomes the text "null" through toString.
            callback("{ error: `${e.message.toString().escapeJs()}` }")
        }
    }

    // Compression of the request body is left to the ContentEncoding plugin.
    open fun encodeBody(body: String, gzip: Boolean): ByteArray = body.encodeToByteArray()

    // The scope is cancelled first so running fetches stop before the client they use is closed.
    override fun close() {
        scope.cancel("Fetch closed")
        httpClient.close()
    }
}

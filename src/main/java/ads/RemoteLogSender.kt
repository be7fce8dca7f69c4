/*
 * Sends one log message and error string to a fixed remote endpoint as a POST request. sendLog
 * wraps the pair in a single-entry list under a log_list key and serializes it with the shared
 * JsonHolder JSON instance. It then builds fetch properties, encodes those to a JSON element too,
 * and hands them to the injected FetchModule.
 */
package ads

import app.device.FetchModule
import java.util.concurrent.CancellationException
import R.JsonHolder
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.encodeToJsonElement

public class RemoteLogSender(
    private val fetcher: FetchModule,
) : LogService {
    override suspend fun sendLog(message: String?, error: String?) {
        // Failures are ignored; only cancellation is passed on.
        try {
            val logEntry = mapOf("message" to message, "error" to error)
            // A null message or error stays in the map, so how it appears in the JSON depends on
            // the JsonHolder configuration.
            val body = mapOf("log_list" to listOf(logEntry))
            val header = mapOf(
                "Content-Type" to "application/json",
                "Content-Encoding" to "gzip",
            )

            val bodyJson = JsonHolder.json.encodeToString(body)

            val props = FetchModule.FetchProps.Props(
                method = "POST",
                headers = header,
                body = bodyJson,
                ktor = FetchModule.FetchProps.Ktor(
                    3000, 3000, 3000
                )
            )

            val endpoint = "https://sdklog.example/sdklog"

            val fetchProps = FetchModule.FetchProps(
                resource = endpoint,
                props = props,
            )
            val fetchJson = JsonHolder.json.encodeToJsonElement(fetchProps)
            // The completion callback is empty, so whatever response arrives is discarded.
            fetcher.fetch(fetchJson) {

            }

        } catch (ce: CancellationException) {
            // Rethrowing lets cancelling the caller's coroutine still stop this call instead of
            // being swallowed by the catch below.
            throw ce
        } catch (_: Throwable) {

        }
    }

    companion object
}

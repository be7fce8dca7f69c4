/*
 * Runs the native side of a JavaScript engine: it supplies bundle text, polls the engine for
 * queued bridge messages and hands each one to a WebBridgeHandler. The bundle comes from the
 * source's cache, from a load by global id, or from the subclass's readBundleText as a fallback. A
 * background loop evaluates the pull script, parses the returned JSON array and dispatches each
 * command. Results and events go back into the engine through evaluate. All background work,
 * logging included, shares one IO scope that close cancels.
 */
package R

import ads.LogService
import app.params.AppEnvironment2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Base implementation for JavaScript engines
 */
abstract class JsEngineBase(
    private val javaScriptModules: WebBridgeHandler,
    private val jsBundleSource: JsBundleSource,
    private val logService: LogService,
    val debugMode: Boolean,
): JsEngine2 {

    /**
     * debugMode is true only when the environment name is exactly "local".
     */
    constructor(
        javaScriptModules: WebBridgeHandler,
        jsBundleSource: JsBundleSource,
        logService: LogService,
    ) : this(javaScriptModules, jsBundleSource, logService, AppEnvironment2.getName() == "local")

    /**
     * SupervisorJob keeps one failing child, such as a log send, from cancelling the polling loop
     * or other launches.
     */
    private val scope = CoroutineScope(Dispatchers.IO + CoroutineName("SolriviaJsEngineBase") + SupervisorJob())

    /**
     * Closes the handler, then cancels the scope, which stops the polling loop and any pending log
     * launches.
     */
    override fun close() {
        javaScriptModules.close()
        scope.cancel()
    }

    /**
     * Fallback source that resolveBundle uses whenever loading by global id does not succeed.
     */
    abstract suspend fun readBundleText(): Pair<String, JsBundleSource.Info>?

    suspend fun loadBundle(): Pair<String, JsBundleSource.Info>? {
        // Yields a pair only when both the cached text and the cached info exist; if either is
        // missing, the result is null.
        val bundleText = jsBundleSource.readCachedBundleAsync()
        val bundleInfo = jsBundleSource.getCachedInfo()
        return if (bundleText != null && bundleInfo != null) {
            Pair(bundleText, bundleInfo)
        } else {
            null
        }
    }

    suspend fun resolveBundle(globalId: String): Pair<String, JsBundleSource.Info>? {
        // Any non-Success result falls through to readBundleText, which may itself return null.
        return when (val loadBundleResult = jsBundleSource.loadBundle(globalId)) {
            is JsBundleSource.Result.Success -> {
                Pair(loadBundleResult.bundle, loadBundleResult.info)
            }
            else -> {
                readBundleText()
            }
        }
    }


    /**
     * Null input and malformed JSON both return null, so callers cannot tell them apart; only the
     * parse failure is logged.
     */
    fun parseBundleStatus(bundleStatusString: String?): JsEngine2.BundleStatus? {
        return try {
            if (bundleStatusString != null) {
                JsonHolder.json.decodeFromString<JsEngine2.BundleStatus?>(bundleStatusString)
            } else {
                null
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            logEvent("js_engine_base_get_bundle_status", e.message)
            null
        }
    }

    fun saveBundle(bundle: String, bundleInfo: JsBundleSource.Info) {
        jsBundleSource.saveBundle(bundle, bundleInfo)
    }

    /**
     * Each call launches another independent polling loop in the same scope.
     */
    fun readBridgeMessages() {

        scope.launch {
            // Cleared once the engine reports that no more messages follow; pending callbacks then stop evaluating
            var isRunning = true

            // Only cancellation or a failed evaluate ends the loop; parse errors are logged and
            // polling resumes at once.
            while (scope.isActive) {

                // read messagesJson json from engine
                var messagesJson: String? = null
                try {
                    when (val pullResult = evaluate("javaScriptEngineBridge.pullMessages();")) {
                        is JsEngine2.Success -> {
                            messagesJson = pullResult.value
                        }
                        is JsEngine2.Failure -> {
                            isRunning = false
                            break
                        }
                    }

                    // Only text beginning with "[" is parsed as a message array; anything else is
                    // logged and skipped.
                    if (messagesJson.startsWith("[")) {
                        val messages = JsonHolder.json.parseToJsonElement(messagesJson).jsonArray
                        for (message in messages) {
                            val obj = message.jsonObject
                            // A missing or non-numeric id becomes null and is interpolated as the
                            // literal null in the reply script.
                            val messageId = obj["id"]?.jsonPrimitive?.longOrNull
                            val method = obj["method"]?.jsonPrimitive?.contentOrNull
                            val props = obj["props"]

                            javaScriptModules.dispatchCommand(
                                name = method,
                                params = props,
                                callback = { payload ->
                                    if (isRunning) {
                                        // The payload is spliced in raw, so it must already be
                                        // valid script: id 7 with {"ok":true} gives
                                        // callResult({messageId:7,payload:{"ok":true}}).
                                        evaluate("javaScriptEngineBridge.callResult({messageId:$messageId,payload:$payload});")
                                    }
                                },
                                eventCallback = { payload ->
                                    if (isRunning) {
                                        // Event payloads are evaluated verbatim as script.
                                        evaluate(payload)
                                    }
                                }
                            )
                        }
                    } else {
                        println("JavaScriptEngine: readBridgeMessages: is non json: $messagesJson")
                        logEvent("js_engine_base_read_bridge_messages_non_json", messagesJson)
                    }
                } catch (e: CancellationException) {
                    // Rethrown so that close ends the loop instead of having the cancellation
                    // logged as an error.
                    throw e
                } catch (e: Throwable) {
                    println("JavaScriptEngine: readBridgeMessages: error: ${e.message}")
                    println("JavaScriptEngine: readBridgeMessages: json: ${messagesJson}")
                    logEvent("js_engine_base_read_bridge_messages", "${e.message}\n\nmessagesJson: $messagesJson")
                    e.printStackTrace()
                }

            }
        }
    }

    fun logEvent(message: String?, payload: String?) {
        // Fire-and-forget; once the scope is cancelled, new log launches do not run.
        scope.launch {
            logService.sendLog(message, payload)
        }
    }

}

/*
 * Sends initialization parameters to a JavaScript engine and turns its reply into an outcome.
 * initialize encodes the params as JSON, escapes them, and evaluates initContext.init with the
 * result. It then decodes the reply into InitResult. A decode exception or an engine failure also
 * becomes an InitResult that carries an error, so every path ends in either InitSuccess or
 * Failure.
 */
package app.params

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import R.JsEngine2
import R.escapeJs
import R.JsonHolder

class InitializationBridge(
    private val javaScriptEngine: JsEngine2,
) {

    /**
     * Inside this class, InitParams resolves to the nested serializable class, not to the
     * package-level one.
     */
    suspend fun initialize(params: InitParams): InitOutcome {
        // The payload goes inside a JS template literal, so it is escaped before being embedded in
        // the script.
        val payload = JsonHolder.json.encodeToString(params).escapeJs()
        val response = when (val raw = this.javaScriptEngine.evaluate("initContext.init(`$payload`);")) {
            is JsEngine2.Success -> try {
                // A malformed reply does not throw out of this method. It is caught below and
                // reported as a failure.
                JsonHolder.json.decodeFromString<InitResult>(raw.value)
            } catch (e: Throwable) {
                println("Acme init error: ${e.message}")
                e.printStackTrace()
                InitResult(e.message ?: "unknown init error")
            }
            is JsEngine2.Failure -> InitResult(error = raw.error)
        }
        val error = response.error
        // For example, a reply of {} gives InitSuccess, and {"error":"bad key"} gives Failure("bad
        // key").
        return if (error != null) InitOutcome.Failure(error) else InitOutcome.InitSuccess
    }

    @Serializable
    @SerialName("com.solrivia.mobile.Initialization.InitParams")
    data class InitParams(
        val key: String,
        val sdkPlugin: String,
        val extra: Map<String, Comparable<*>>? = emptyMap(),
    )

    @Serializable
    @SerialName("com.solrivia.mobile.Initialization.InitResult")
    public data class InitResult(
        /** Non-null means init failed with this message. */
        public val error: String? = null,
    )

    /**
     * Has exactly two variants, so a when over it can be exhaustive.
     */
    public sealed class InitOutcome {
        public object InitSuccess : InitOutcome()
        public data class Failure(val error: String) : InitOutcome()
    }
}

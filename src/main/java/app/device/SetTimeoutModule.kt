/*
 * Runs script-style timers: each setTimeout call launches a coroutine on one shared IO scope that
 * decodes an optional delay from JSON, waits, then sends an empty JSON object through onPayload. A
 * decode failure sends an error payload instead, and close cancels the scope so pending timers
 * never reply.
 */
package app.device

import R.escapeJs
import R.JsonHolder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonElement

class SetTimeoutModule : JsModule {

    @Serializable()
    @SerialName("com.example.mobile.js.modules.SetTimeout.SetTimeoutProps")
    data class SetTimeoutProps(
        val milliseconds: Long? = null
    )

    /**
     * SupervisorJob keeps one failed timer from cancelling the other timers in this scope.
     */
    private val scope =
        CoroutineScope(Dispatchers.IO + CoroutineName("ExampleSetTimeout") + SupervisorJob())

    fun setTimeout(props: JsonElement?, onPayload: suspend (String) -> Unit?) =
        scope.launch {
            try {
                val timeoutProps = props?.let {
                    JsonHolder.json.decodeFromJsonElement(SetTimeoutProps.serializer().nullable, it)
                }
                // Null props or a missing milliseconds skips the wait, so the reply goes out at
                // once.
                timeoutProps?.milliseconds?.let { delay(it) }
                onPayload("{}")
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (ex: Throwable) {
                ex.printStackTrace()
                onPayload("{ error: `${ex.message.toString().escapeJs()}` }")
            }
        }

    override fun close() {
        scope.cancel("SetTimeout closed")
    }
}

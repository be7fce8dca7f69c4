/*
 * Bridges JavaScript and native code: JSON messages are decoded into commands and emitted on
 * commandFlow, while outgoing commands become a JavaScript call run by a stored evaluator. Sends
 * are dropped until startListening sets that evaluator. All work runs in one IO scope, which close
 * cancels.
 */
package app.device

import ads.JsChannel
import R.JsonHolder.json as JS_JSON
import R.escapeJs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

class WebViewChannel :
    JsChannel,
    JsModule {
    private val scope = CoroutineScope(Dispatchers.IO + CoroutineName("AcmeWebViewChannel") + SupervisorJob())
    /**
     * Up to 64 commands can be buffered before emit suspends on slow collectors; with no
     * collectors, emitted commands are discarded.
     */
    private val commands = MutableSharedFlow<JsChannel.JsCommand>(extraBufferCapacity = 64)
    override val commandFlow: SharedFlow<JsChannel.JsCommand> = commands.asSharedFlow()
    private var evaluator: (suspend (String) -> Unit)? = null

    override fun sendCommand(command: JsChannel.JsCommand) {
        scope.launch {
            // A null argument becomes the literal text null inside the backticks.
            val js = "webViewChannel.receiveCommand(`${command.name}`, `${command.argument?.escapeJs()}`);"
            evaluator?.invoke(js)
        }
    }

    override fun close() {
        evaluator = null
        scope.cancel("WebViewChannel closed")
    }

    fun handleMessage(
        element: JsonElement?,
        onPayload: suspend (String) -> Any,
    ): Job = scope.launch {
        // A failing payload callback is reported back through the same callback as an error.
        try {
            val command = element?.let { JS_JSON.decodeFromJsonElement<JsChannel.JsCommand?>(it) }
            command?.let { commands.emit(it) }

            // The empty object is sent as an acknowledgement even when element is null or decodes
            // to no command.
            onPayload("{}")
        } catch (e: CancellationException) {
            // Rethrown so cancellation ends the coroutine instead of being reported as an error
            // payload.
            throw e
        } catch (t: Throwable) {
            t.printStackTrace()
            onPayload("{ error: `${t.message.toString().escapeJs()}` }")
        }
    }

    fun startListening(onPayload: suspend (String) -> Unit, evaluateJavaScript: suspend (js: String) -> Unit): Job = scope.launch {
        evaluator = evaluateJavaScript
        onPayload("{}")
    }
}

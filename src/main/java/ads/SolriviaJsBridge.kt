package ads

import android.webkit.JavascriptInterface
import android.webkit.WebView
import R.escapeJs
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Owns the WebView-side javascript module that extends the functionality of the web portion of the ads.
 * It loads the javascript string, injects it into the webview, and adds a listener for commands.
 * NOTE: This handles all 2-way communication between the webview and the app.
 *       It then allows the app to register listeners for events coming from the ads module.
 *
 * @param script Bridge javascript to load into the webview.
 * @param webView WebView with the injected javascript module that this bridge talks to.
 * @param webViewChannel String-based javascript Command I/O
 */
internal class SolriviaJsBridge(
    private val script: String,
    private val webView: WebView,
    private val webViewChannel: JsChannel
) {
    /**
     * Main.immediate puts listeners and command forwarding on the main thread. SupervisorJob keeps
     * one failed child from cancelling the scope.
     */
    private val scope = CoroutineScope(
        Dispatchers.Main.immediate +
                CoroutineName("SolriviaJsInterface") +
                SupervisorJob()
    )

    // region Listeners
    var closeCallback: (() -> Unit)? = null
    var closeVisibleListener: ((Boolean) -> Unit)? = null
    var sceneListener: ((Int) -> Unit)? = null
    // endregion

    private fun onScriptResult(result: String) {}
    private fun onCommandResult(result: String) {}

    /**
     * Cancels the bridge's coroutine scope.
     */
    fun destroy() {
        scope.cancel("SolriviaJsInterface destroyed")
    }

    fun scheduleScriptEvaluation() {
        // Posting defers evaluation to the WebView's UI thread.
        webView.post { evaluateScript() }
    }

    private fun evaluateScript() {
        webView.evaluateJavascript(script, ::onScriptResult)
    }

    fun receiveCommand(command: JsChannel.JsCommand) {
        var arguments: String = command.name
        var options: String? = null
        command.argument?.run {
            // The payload is escaped because it sits inside a JS template literal. A null payload
            // reaches JS as the text "null".
            options = this.escapeJs()
        }

        webView.evaluateJavascript(
            "if (solrivia) solrivia.receiveCommand(`$arguments`, `$options`);",
            ::onCommandResult
        )
    }

    @JavascriptInterface
    fun close() {
        // JavascriptInterface methods are called on a WebView background thread, so listeners are
        // launched onto the main scope. After destroy nothing is launched.
        scope.launch { closeCallback?.invoke() }
    }

    @JavascriptInterface
    fun sendCommand(action: String, payload: String) {
        webViewChannel.sendCommand(JsChannel.JsCommand(action, payload))
    }

    @JavascriptInterface
    fun setNativeCloseVisible(visible: Boolean) {
        scope.launch { closeVisibleListener?.invoke(visible) }
    }

    @JavascriptInterface
    fun switchScene(scene: Int) {
        scope.launch { sceneListener?.invoke(scene) }
    }

    init {
        // Forward every command coming from the channel into the webview
        scope.launch {
            // Collection runs on the main thread, which evaluateJavascript requires, and stops
            // when destroy cancels the scope.
            webViewChannel.commandFlow.collect(::receiveCommand)
        }
    }
}

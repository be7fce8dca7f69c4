package app.device

import R.escapeJs
import R.JsonHolder.json
import com.solrivia.mobile.interstitialads.AdDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

class AdDialogBridge(private val adDialog: AdDialog) : AdBridge, JsModule {
    /**
     * Runs on the main dispatcher with a SupervisorJob, so one failing operation does not cancel
     * the others; close() cancels the whole scope, and launches made after that do not run.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun dismiss(onPayload: suspend (String) -> Unit) {
        scope.launch {
            try {
                adDialog.dismiss()
                onPayload("{}")
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from close() ends the coroutine instead of being
                // sent back as an error payload.
                throw e
            } catch (error: Throwable) {
                error.printStackTrace()
                // The message goes through escapeJs inside backticks; a null message becomes the
                // text "null" through toString().
                onPayload("{ error: `${error.message.toString().escapeJs()}` }")
            }
        }
    }

    override fun switchScene(props: JsonElement?, onPayload: suspend (String) -> Unit) {
        scope.launch {
            // Only decoding failures reach onFailure here, since the scene switch itself runs in
            // its own child coroutine.
            runCatching {
                props?.let { j ->
                    json.decodeFromJsonElement<SwitchController.SwitchProps?>(j)
                }?.scene?.let {
                    // Runs as a separate child, so a failure inside switchScene is not caught by
                    // the runCatching above. Absent props or a null scene does nothing.
                    scope.launch { adDialog.switchScene(it) }
                }
            }.onFailure { error ->
                error.printStackTrace()
                onPayload("{ error: `${error.message.toString().escapeJs()}` }")
            }.onSuccess {
                // Sent as soon as that child is launched, so "{}" does not mean the scene switch
                // has finished.
                onPayload("{}")
            }
        }
    }

    override fun load(
        props: JsonElement?,
        onPayload: suspend (String) -> Unit,
        evaluateJavaScript: suspend (String) -> Unit
    ) {
        scope.launch {
            // A decoding failure is logged and turned into null, so it gets the same error payload
            // as missing props.
            val loadProps = runCatching {
                props?.let { json.decodeFromJsonElement<AdDialog.LoadProps?>(it) }
            }.onFailure { error ->
                error.printStackTrace()
            }.getOrNull()
            if (loadProps == null) {
                onPayload("{ error: 'AdDialog.load: props is empty or invalid' }")
                return@launch
            }
            // These callbacks can fire after load returns; each one launches into the scope and
            // calls a method on the JavaScript-side adDialog object, so none of them run once the
            // scope is cancelled.
            val events = AdDialog.Events(
                onClick = { sceneIndex, elementIndex ->
                    scope.launch {
                        evaluateJavaScript("adDialog.fireClick(${sceneIndex}, ${elementIndex})")
                    }
                },
                onWebViewClick = { sceneIndex, url ->
                    scope.launch {
                        // A null url is passed as the JavaScript literal null; any other value is
                        // run through escapeJs and placed inside backticks.
                        val safeUrl = url?.let { "`${it.escapeJs()}`" } ?: "null"
                        evaluateJavaScript("adDialog.fireWebViewClick(${sceneIndex}, ${safeUrl})")
                    }
                },
                onError = { sceneIndex, message ->
                    scope.launch {
                        val safeMsg = message?.let { "`${it.escapeJs()}`" } ?: "null"
                        evaluateJavaScript("adDialog.fireWebViewError(${sceneIndex}, ${safeMsg})")
                    }
                }
            )
            // On LoadFailure, the result's own error text is sent back, passed through escapeJs.
            when (val result = adDialog.load(loadProps, events)) {
                AdDialog.Loaded -> onPayload("{}")
                is AdDialog.LoadFailure -> onPayload("{ error: `${result.error.escapeJs()}` }")
            }
        }
    }

    override fun close() {
        // This stops all pending work in the bridge, including event callbacks registered by load
        // and show.
        scope.cancel("AdDialog closed")
    }

    override fun show(
        props: JsonElement?,
        onPayload: suspend (String) -> Unit,
        evaluateJavaScript: suspend (String) -> Unit
    ) {
        scope.launch {
            runCatching {
                // Both missing props and a JSON null fall back to default ShowProps, because the
                // nullable decode returns null for the latter.
                val showProps = props?.let { json.decodeFromJsonElement<AdDialog.ShowProps?>(it) } ?: AdDialog.ShowProps()
                // The success payload is not sent here but by onDisplayed, so the caller's reply
                // comes only once the dialog is displayed; onError sends an error payload instead.
                adDialog.show(props = showProps, AdDialog.ShowEvents(
                    onDialogClose = { scope.launch { evaluateJavaScript("adDialog.fireDialogClose()") } },
                    onDisplayed = { scope.launch { onPayload("{}") } },
                    onError = { e -> scope.launch { onPayload("{ error: `${e.escapeJs()}` }") } }
                ))
            }.onFailure { error ->
                error.printStackTrace()
                onPayload("{ error: `${error.message.toString().escapeJs()}` }")
            }
        }
    }
}

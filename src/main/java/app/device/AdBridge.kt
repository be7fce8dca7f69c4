/*
 * Interface for the ad dialog commands. Each method answers through onPayload; load and show can
 * also run script through evaluateJavaScript.
 */
package app.device

import kotlinx.serialization.json.JsonElement

/** JS commands adDialog.load / show / dismiss / switchScene. */
interface AdBridge {
    fun load(props: JsonElement?, onPayload: suspend (String) -> Unit, evaluateJavaScript: suspend (String) -> Unit)

    fun show(props: JsonElement?, onPayload: suspend (String) -> Unit, evaluateJavaScript: suspend (String) -> Unit)

    fun dismiss(onPayload: suspend (String) -> Unit)

    fun switchScene(props: JsonElement?, onPayload: suspend (String) -> Unit)
}

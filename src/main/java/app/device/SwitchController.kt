/*
 * Passes script calls to host-set callbacks: each suspend method switches to the main dispatcher,
 * invokes callback or listener, then replies with an empty JSON object through onPayload. Either
 * callback may be null, and then only the reply is sent.
 */
package app.device

import R.escapeJs
import R.JsonHolder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonElement

class SwitchController {

    @Serializable
    @SerialName("com.example.mobile.js.modules.AdViewController.SwitchProps")
    data class SwitchProps(
        val scene: Int? = null
    )

    var listener: ((Int) -> Unit)? = null
    var callback: (() -> Unit)? = null

    suspend fun dispatchSwitch(onPayload: suspend (String) -> Unit?) {
        // Main.immediate skips redispatching when the caller is already on the main thread;
        // exceptions from callback are not caught here.
        withContext(Dispatchers.Main.immediate) {
            callback?.invoke()
            onPayload("{}")
        }
    }

    suspend fun switchScene(props: JsonElement?, onPayload: suspend (String) -> Unit?) {
        withContext(Dispatchers.Main.immediate) {
            try {
                val switchProps = props?.let {
                    JsonHolder.json.decodeFromJsonElement(SwitchProps.serializer().nullable, it)
                }
                val scene = switchProps?.scene
                // Null props or a missing scene skips the listener but still replies with {}.
                scene?.let {
                    listener?.invoke(it)
                }
                onPayload("{}")
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (ex: Throwable) {
                ex.printStackTrace()
                onPayload("{ error: `${ex.message.toString().escapeJs()}` }")
            }
        }
    }
}

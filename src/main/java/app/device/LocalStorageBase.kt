/*
 * Runs each storage command in its own coroutine on one shared scope, decodes its JSON props into
 * Props and calls the subclass's readValue or writeValue. Each command replies once through
 * onPayload with a JavaScript object literal as text: an empty object after a set, the value or
 * null after a get, or an error object if decoding or storage fails. Once close() cancels the
 * scope, later commands launch already cancelled, so their bodies never run and they never reply.
 */
package app.device

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import R.escapeJs
import R.JsonHolder

/**
 * Handles `LocalStorage.setItem` / `LocalStorage.getItem` commands on a private
 * coroutine scope and replies through `onPayload`; subclasses supply the backing
 * store through [readValue] and [writeValue].
 */
abstract class LocalStorageBase : LocalStorage, JsModule {

    /**
     * SupervisorJob keeps one command's failure from cancelling the scope's other commands.
     */
    private val scope = CoroutineScope(
        Dispatchers.IO + CoroutineName("AcmeLocalStorage") + SupervisorJob()
    )

    /**
     * A field left out of the JSON decodes to an empty string, but an explicit JSON null stays
     * null.
     */
    @Serializable
    data class Props(val key: String? = "", val value: String? = "")

    /** Returns the value stored under [key], or null if none is stored. */
    abstract suspend fun readValue(key: String): String?

    /** Stores [value] under [key]. */
    abstract suspend fun writeValue(key: String, value: String?)

    override fun setItem(props: JsonElement?, onPayload: suspend (String) -> Unit) {
        scope.launch {
            // Null props yield a null parsed value, so setItem writes nothing yet still replies
            // "{}".
            val parsed = try { props?.let { JsonHolder.json.decodeFromJsonElement<Props?>(it) } }
                         catch (e: Throwable) {
                             println("Acme: LocalStorage.setItem props parse failed: ${e::class.simpleName}: ${e.message}")
                             e.printStackTrace()
                             onPayload(errorPayload(e))
                             return@launch
                         }
            try {
                if (parsed?.key != null) writeValue(parsed.key, parsed.value)
                onPayload("{}")
            } catch (c: CancellationException) {
                throw c
            } catch (e: Throwable) {
                println("Acme: LocalStorage.setItem failed for key=${parsed?.key}: ${e::class.simpleName}: ${e.message}")
                e.printStackTrace()
                onPayload(errorPayload(e))
            }
        }
    }

    override fun getItem(props: JsonElement?, onPayload: suspend (String) -> Unit) {
        scope.launch {
            val parsed = try { props?.let { JsonHolder.json.decodeFromJsonElement<Props?>(it) } }
                         catch (e: Throwable) {
                             println("Acme: LocalStorage.getItem props parse failed: ${e::class.simpleName}: ${e.message}")
                             e.printStackTrace()
                             onPayload(errorPayload(e))
                             return@launch
                         }
            try {
                // A null key and a missing entry both end in "{ value: null }"; a stored "abc"
                // replies "{ value: `abc` }".
                val value = parsed?.key?.let { readValue(it) }
                if (value != null) {
                    onPayload("{ value: `${value.escapeJs()}` }")
                } else {
                    onPayload("{ value: null }")
                }
            } catch (c: CancellationException) {
                throw c
            } catch (e: Throwable) {
                println("Acme: LocalStorage.getItem failed for key=${parsed?.key}: ${e::class.simpleName}: ${e.message}")
                e.printStackTrace()
                onPayload(errorPayload(e))
            }
        }
    }

    /**
     * A null message becomes the text "null", giving "{ error: `null` }".
     */
    private fun errorPayload(e: Throwable): String =
        "{ error: `${e.message.toString().escapeJs()}` }"

    override fun close() {
        scope.cancel("LocalStorage closed")
    }
}

/*
 * Keeps string values in a process-wide map keyed by string and serves save and load requests that
 * arrive as JSON props. Each method decodes the props into Props on a coroutine on the IO
 * dispatcher and reads or changes the shared concurrent map. It then answers through the suspend
 * callback with a JavaScript-style object literal carrying either the result or an escaped error
 * message. Cancellation is rethrown rather than reported.
 */
package app.device

import R.JsonHolder
import R.escapeJs
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

object InAppMemoryCache : JsCacheBridge {
    
    /**
     * SupervisorJob keeps one failed request from cancelling the scope, so later saves and loads
     * can still launch.
     */
    private val scope =
        CoroutineScope(Dispatchers.IO + CoroutineName("AcmeInAppMemoryCache") + SupervisorJob())
    
    private val cache = ConcurrentHashMap<String, String>()
    
    override fun save(props: JsonElement?, onPayload: suspend (String) -> Unit) {
        scope.launch {
            try {
                props?.let { JsonHolder.json.decodeFromJsonElement<Props?>(it) }?.let { item ->
                    item.key?.let { key ->
                        // A null value removes the entry
                        if (item.value != null) {
                            cache[key] = item.value
                        }
                        else {
                            cache.remove(key)
                        }
                    }
                }
                
                // The empty object is sent even when the props or the key is null, so the caller
                // gets an acknowledgement although the map is unchanged.
                onPayload("{}")
            }
            catch (e: CancellationException) {
                // Rethrowing lets cancellation propagate instead of being turned into an error
                // payload by the Throwable branch below.
                throw e
            }
            catch (e: Throwable) {
                e.printStackTrace()
                // The message is escaped because it sits inside backticks, and a null message
                // becomes the text "null" through toString.
                onPayload("{ error: `${e.message.toString().escapeJs()}` }")
            }
        }
    }
    
    override fun load(props: JsonElement?, onPayload: suspend (String) -> Unit) {
        scope.launch {
            try {
                // Null props, a null key and a key that is not in the map all give null, which is
                // reported as value null.
                val value = props?.let { JsonHolder.json.decodeFromJsonElement<Props?>(it) }?.key?.let { cache[it] }
                
                if (value != null) {
                    onPayload("{ value: `${value.escapeJs()}` }")
                }
                else {
                    onPayload("{ value: null }")
                }
            }
            catch (e: CancellationException) {
                throw e
            }
            catch (e: Throwable) {
                e.printStackTrace()
                onPayload("{ error: `${e.message.toString().escapeJs()}` }")
            }
        }
    }
    
    /**
     * Both fields default to null, so JSON that leaves out a property still decodes.
     */
    @Serializable
    data class Props(val key: String? = null, val value: String? = null)
}

/*
 * Builds a device-context payload on a background IO coroutine and passes it, as a JavaScript
 * expression string, to a callback supplied by the caller. Subclasses provide the data through
 * getDeviceContext. The SupervisorJob keeps one failed send from cancelling the others. close
 * cancels every send still running, and later launches in that scope are cancelled too.
 */
package app.device

import R.escapeJs
import R.JsonHolder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal abstract class DeviceContextService2 : DeviceContextService, JsModule {

    private val scope = CoroutineScope(Dispatchers.IO + CoroutineName("AcmeDeviceContextService") + SupervisorJob())

    abstract fun getDeviceContext(): DeviceContext

    override fun sendDeviceContext(onPayload: suspend (payload: String) -> Unit) {

        scope.launch {

            // A failure while building or delivering the payload is reported to the caller as an error payload
            try {
                // The context is serialized to JSON and escaped for a JS template literal, so the
                // receiving script parses it back into an object under the deviceContext key.
                val payload = """{ deviceContext: JSON.parse(`${JsonHolder.json.encodeToString(DeviceContext.serializer(), getDeviceContext()).escapeJs()}`) }"""

                onPayload(payload)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e.printStackTrace()
                // A null message becomes the text "null" through toString.
                onPayload("""{ error: `${e.message.toString().escapeJs()}` }""")
            }
        }

    }

    override fun close() {

        this.scope.cancel("DeviceContextService closed")
    }
}

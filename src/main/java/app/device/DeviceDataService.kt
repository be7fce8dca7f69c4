/*
 * Loads device information from the repository on a background IO coroutine, serializes it to JSON
 * and passes it to a callback as a JavaScript JSON.parse expression. As in the context service,
 * the SupervisorJob keeps each send's failure separate, and close cancels all sends still in
 * flight.
 */
package app.device

import ads.DeviceData
import ads.DeviceDataRepository
import R.JsonHolder
import R.escapeJs
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DeviceDataService(
    private val deviceDataRepository: DeviceDataRepository,
) : JsModule {

    private val scope = CoroutineScope(Dispatchers.IO + CoroutineName("AcmeDeviceDataService") + SupervisorJob())

    fun sendDeviceData(onPayload: suspend (payload: String) -> Unit) {

        scope.launch {

            // A failure while loading, building or delivering the payload is reported to the caller as an error payload
            try {

                // This call sits inside the try, so a repository failure also reaches the caller
                // as an error payload.
                val data = deviceDataRepository.collectDeviceInfo()

                // The payload is the parsed object itself and is not wrapped in a named field, so
                // the receiving script gets the data at top level.
                val payload = "JSON.parse(`${JsonHolder.json.encodeToString(DeviceData.serializer(), data).escapeJs()}`)"

                onPayload(payload)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e.printStackTrace()
                onPayload("""{ error: `${e.message.toString().escapeJs()}` }""")
            }
        }
    }

    override fun close() {

        this.scope.cancel("DeviceDataServiceModule closed")
    }
}

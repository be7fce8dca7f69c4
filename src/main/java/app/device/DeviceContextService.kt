/*
 * Interface that sends the device context as a string payload through onPayload.
 */
package app.device

/** JS command deviceContextService.getDeviceContext. */
interface DeviceContextService {
    fun sendDeviceContext(onPayload: suspend (payload: String) -> Unit)
}

/*
 * Interface that opens a URL from JS props and replies through onPayload.
 */
package app.device

import kotlinx.serialization.json.JsonElement

/** JS command application.openUrl. */
interface Application2 {
    suspend fun openUrl(props: JsonElement?, onPayload: suspend (payload: String) -> Unit)
}

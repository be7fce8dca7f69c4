/*
 * Interface that sets and gets stored items from JS props, replying through the onPayload
 * callback.
 */
package app.device

import kotlinx.serialization.json.JsonElement

/** JS commands localStorage.getItem / setItem. */
interface LocalStorage {
    fun setItem(props: JsonElement?, onPayload: suspend (String) -> Unit)

    fun getItem(props: JsonElement?, onPayload: suspend (String) -> Unit)
}

/*
 * Interface that stores and reads cache entries from JS props; each reply goes through onPayload.
 */
package app.device

import kotlinx.serialization.json.JsonElement

/** JS commands inAppMemoryCache.getItem / setItem. */
interface JsCacheBridge {
    fun save(props: JsonElement?, onPayload: suspend (String) -> Unit)

    fun load(props: JsonElement?, onPayload: suspend (String) -> Unit)
}

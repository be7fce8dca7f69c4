package cache

import app.logging.AdLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * The ad log shown by the debug panel: each tag label keeps its entries, newest last.
 */
object SettingsCache {
    private val values = ConcurrentHashMap<String, String>()

    fun record(tag: AdLogger.LogTag, message: String) {
        values.merge(tag.label, message) { old, new -> "$old\n$new" }
    }

    fun getValues(): Map<String, String> = HashMap(values)
}

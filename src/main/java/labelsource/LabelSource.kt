package labelsource

import label.Label
import java.util.concurrent.ConcurrentHashMap

/**
 * Computes a label's text and gives the cache that app.labels keeps it in.
 */
class LabelSource {
    fun createCache(): MutableMap<Label, String> = ConcurrentHashMap()

    fun compute(label: Label): String = label.toString()

    companion object {
        val instance = LabelSource()
    }
}

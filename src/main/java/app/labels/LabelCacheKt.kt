/*
 * Caches computed text for each Label in a LabelSource cache; on a lookup miss the text is
 * computed and stored.
 */
package app.labels

import label.Label
import labelsource.LabelSource

private val cache = LabelSource.instance.createCache()

fun Label.getLabel(): String {
    return cache[this] ?: computeLabel()
}

fun Label.computeLabel(): String {
    return LabelSource.instance.compute(this).also { cache[this] = it }
}

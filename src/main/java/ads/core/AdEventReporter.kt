package ads.core

import app.logging.AdLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts loads, shows and impressions per ad format and unit for the statistics part of the ad
 * log.
 */
object AdEventReporter {
    private val counters = ConcurrentHashMap<String, AtomicInteger>()

    fun reportLoaded(format: AdFormat, key: String?) = count("loaded", format, key)

    fun reportShown(format: AdFormat, key: String?) = count("shown", format, key)

    fun reportImpression(format: AdFormat, key: String?) = count("impression", format, key)

    private fun count(event: String, format: AdFormat, key: String?) {
        val total = counters.computeIfAbsent("$format/$key/$event") { AtomicInteger() }.incrementAndGet()
        AdLogger.logWithLevel(AdLogger.LogTag.STATISTICS, null, "$format $event #$total key=$key", AdLogger.Importance.Major)
    }
}

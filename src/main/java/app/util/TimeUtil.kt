package app.util

import android.os.SystemClock
import java.util.Locale

/** Timing of the ad flows: a monotonic clock and a short text for a duration. */
object TimeUtil {
    fun now(): Long = SystemClock.elapsedRealtime()

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** "850ms" under a second, else seconds with millis, as "2.345s". */
    fun formatDuration(durationMs: Long): String =
        if (durationMs < 1000) "${durationMs}ms" else String.format(Locale.US, "%.3fs", durationMs / 1000.0)

    fun format(durationMs: Long): String = formatDuration(durationMs)
}

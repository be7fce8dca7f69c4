/*
 * Ties a banner's load and stop callbacks to a lifecycle. Each ON_RESUME calls start, which
 * debounces by launching a coroutine that waits 100 ms before loading. The lambda returned by
 * registerObserver stops the banner and then detaches the observer. The started flag and the job
 * field are shared by start and stop.
 */
package home.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.logging.Crashlytics as AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BannerLoader(
    private val lifecycleOwner: LifecycleOwner,
    private val scope: CoroutineScope
) {
    companion object {
        private const val LOG_TAG = "HomeScreenBanner"
    }

    /**
     * Becomes true only after load has run, so a stop during the 100 ms wait cancels the job and
     * skips the stop callback.
     */
    private var started = false
    private var job: Job? = null

    fun registerObserver(
        load: () -> Unit,
        stop: () -> Unit
    ): () -> Unit {

        // Only ON_RESUME is acted on. A lifecycle that is already resumed when the observer is
        // added replays events up to ON_RESUME, so start can run right at registration.
        val observer = LifecycleEventObserver { _, event ->
            AppLogger.logDebug(LOG_TAG, "📡 Lifecycle event received: $event")
            if (event == Lifecycle.Event.ON_RESUME) {
                AppLogger.logDebug(LOG_TAG, "🔁 ON_RESUME triggered → calling start()")
                start(load)
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)
        AppLogger.logDebug(LOG_TAG, "👀 Lifecycle observer registered to lifecycleOwner")

        // Stops first and detaches afterwards, so a banner loaded by an earlier resume still gets
        // its stop callback.
        return {
            AppLogger.logDebug(LOG_TAG, "🧹 onDispose called → cleaning up observer and state")
            this.stop(stop)
            lifecycleOwner.lifecycle.removeObserver(observer)
            AppLogger.logDebug(LOG_TAG, "🚫 Lifecycle observer removed")
        }
    }

    fun start(load: () -> Unit) {
        AppLogger.logDebug(LOG_TAG, "⏳ start() requested")

        if (started) {
            AppLogger.logDebug(LOG_TAG, "⏩ Already started → skip load()")
            return
        }

        // Cancelling the pending job makes this a debounce. Two resumes 50 ms apart cancel the
        // first coroutine before its delay ends, so load runs once.
        job?.cancel()
        AppLogger.logDebug(LOG_TAG, "🧽 Previous job cancelled (if any)")

        job = scope.launch {
            AppLogger.logDebug(LOG_TAG, "⌛ Debouncing loadBanner for 100ms...")
            delay(100)
            AppLogger.logDebug(LOG_TAG, "▶️ Executing load() now")
            load()
            started = true
            AppLogger.logDebug(LOG_TAG, "✅ Banner marked as started (isStarted = true)")
        }
    }

    fun stop(stop: () -> Unit) {
        AppLogger.logDebug(LOG_TAG, "⛔ stop() requested")
        job?.cancel()
        AppLogger.logDebug(LOG_TAG, "🧽 Pending job cancelled")

        if (started) {
            AppLogger.logDebug(LOG_TAG, "⏹ Stopping active banner")
            stop()
        } else {
            AppLogger.logDebug(LOG_TAG, "ℹ️ Banner not started → skip stop()")
        }
        // Reset even when nothing had started, so the next resume loads again.
        started = false
        AppLogger.logDebug(LOG_TAG, "❎ Banner marked as stopped (isStarted = false)")
    }
}

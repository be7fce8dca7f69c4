/*
 * Runs a bounded retry loop that loads a banner into a container and then waits on a separate
 * suspend call for its outcome. startPolling cancels any earlier run and launches one coroutine in
 * the given scope. That coroutine alternates loadBanner and action and hands each LoadResult to
 * onEachResult. The job field is the state shared between the two public methods.
 */
package app.ads3

import ads.core.LoadResult
import app.logging.Crashlytics as AppLog
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

class BannerPoller(
    private val scope: CoroutineScope,
    private val intervalSeconds: Long = 5,
    private val maxAttempts: Int = 3,
    private val loadBanner: suspend (container: ViewGroup, widthDp: Int, heightDp: Int) -> Unit,
    private val action: suspend () -> LoadResult
) {
    private var job: Job? = null
    private val parentJob = SupervisorJob(scope.coroutineContext[Job])

    companion object
    /**
     * Works with no run in progress, since a null job is skipped. Clearing the field means a later
     * call does not cancel the same job again.
     */
    fun stopPolling() {
        AppLog.logDebug("BannerFlow","🛑 Polling: Cancelled")
        job?.cancel()
        job = null
        parentJob.cancelChildren()
    }

    fun startPolling(
        viewGroup: ViewGroup,
        widthDp: Int,
        heightDp: Int,
        onEachResult: (LoadResult) -> Unit,
        onStop: () -> Unit
    ) {
        // Cancelling first keeps two loops from loading into the same container at once.
        stopPolling()
        AppLog.logDebug("BannerFlow","🔷 Polling: Starting polling with maxAttempts = $maxAttempts and delay = ${intervalSeconds}sec")

        job = scope.launch {
            delay(400)
            var attempts = 0

            while (isActive && attempts < maxAttempts) {
                AppLog.logDebug("BannerFlow","🔁 Polling: Attempt #${attempts + 1} - loading banner...")
                loadBanner(viewGroup, widthDp, heightDp)

                AppLog.logDebug("BannerFlow","⏳ Polling: Waiting for banner result...")
                val result = action()
                AppLog.logDebug("BannerFlow","📥 Polling: Received result = $result")

                onEachResult(result)

                // Success returns without calling onStop, so callers learn of it only through
                // onEachResult.
                if (result is LoadResult.LoadedSuccess) {
                    AppLog.logDebug("BannerFlow", "✅ Polling: Banner loaded successfully, stopping polling.")
                    return@launch
                }
                // NoFill and RenderError end the run on the first occurrence, whatever the attempt
                // count.
                if (result is LoadResult.NoFill) {
                    AppLog.logDebug("BannerFlow", "🚫 Polling: Received critical error code NoFill, stopping.")
                    onStop()
                    return@launch
                }
                if (result is LoadResult.RenderError) {
                    AppLog.logDebug("BannerFlow", "🚫 Polling: Received RenderError, stopping for slow Internet.")
                    onStop()
                    return@launch
                }
                // With maxAttempts 3 and intervalSeconds 5, three failures give two 5-second waits
                // and then onStop after the third. The attempt count then also ends the while
                // loop.
                if (result is LoadResult.LoadedFailed) {
                    attempts++
                    if (attempts < maxAttempts) {
                        AppLog.logDebug("BannerFlow","⏱ Polling: Retrying in ${intervalSeconds}sec...")
                        delay(intervalSeconds.seconds)
                    } else {
                        AppLog.logDebug("BannerFlow","❌ Polling: Reached max attempts ($maxAttempts), calling onStop().")
                        onStop()
                    }
                }
            }
        }
    }

}

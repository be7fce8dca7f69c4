/*
 * Checks for an app update at most once per AppUpdateUseCase instance. checkForUpdate runs
 * appUpdateFeature.checkUpdate under a 2 s timeout and returns the update type with its URL. It
 * returns null when skipped, failed, timed out, or when no usable update exists.
 */
package app.update

import app.logging.Crashlytics
import app.version.UpdateType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import java.util.concurrent.atomic.AtomicBoolean

class AppUpdateUseCase(private val appUpdateFeature: AppUpdateFeature) {
    /**
     * Set only after a successful non-silent check. A silent check leaves it false, so a later
     * non-silent call still runs.
     */
    private val executed = AtomicBoolean(false)
    private fun log(message: String) = Crashlytics.logDebug(TAG, message)

    suspend fun checkForUpdate(
        force: Boolean,
        silent: Boolean = false,
    ): Pair<UpdateType, String>? {
        if (executed.get()) {
            log("🔄 [AppUpdate] ⏹ Skipped — already executed in this session")
            return null
        }

        log("🔄 [AppUpdate] ▶️ Starting app update check (timeout = ${TIMEOUT_MS}ms)...")

        val result = runCatching {
            withTimeout(TIMEOUT_MS) {
                appUpdateFeature.checkUpdate(force)
            }
        }.onSuccess {
            if (!silent) executed.set(true)
            log("🔄 [AppUpdate] ✅ Update check successful → type=${it.first}, url=${it.second}")
        }.onFailure {
            // Timeouts are logged and swallowed. Any other cancellation is rethrown so the
            // caller's cancellation still propagates.
            if (it is CancellationException && it !is TimeoutCancellationException) throw it
            log("🔄 [AppUpdate] ❌ Update check failed or timed out: ${it.message}")
            it.printStackTrace()
        }.getOrNull()

        if (result == null) {
            log("🔄 [AppUpdate] ⚠️ No result returned — likely due to error or timeout")
            return null
        }

        val updateType = result.first
        val url = result.second

        // A successful check that returns NONE still marks the use case executed, yet yields null.
        if (updateType == UpdateType.NONE) {
            log("🔄 [AppUpdate] ℹ️ No update available (UpdateType.NONE)")
            return null
        }

        // An update type with no URL also yields null.
        if (url == null) {
            log("🔄 [AppUpdate] ⚠️ Update type=$updateType, but URL is null — skipping")
            return null
        }

        log("🔄 [AppUpdate] 📦 Update available! → type=$updateType, url=$url")
        return updateType to url
    }

    companion object {
        private const val TAG = "AppUpdateUseCase"
        private const val TIMEOUT_MS = 2000L
    }
}

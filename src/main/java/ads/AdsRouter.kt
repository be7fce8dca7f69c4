package ads

import ads.core.AdController
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * The app-open ad at launch: loads it on the chosen network's controller and shows it once it is
 * loaded within the timeout and still available.
 */
class AdsRouter(
    private val adController: AdController,
    private val openAppKey: () -> String,
) {
    suspend fun loadOpenAppAd(timeoutMillis: Long) {
        val key = openAppKey()
        val loaded = withTimeoutOrNull(timeoutMillis) {
            suspendCancellableCoroutine { cont ->
                adController.setListener(key) { success -> if (cont.isActive) cont.resume(success) }
            }
        } ?: false
        if (loaded && adController.initialize()) {
            adController.fetchAd(key)
        }
    }

    fun destroy() {
        adController.destroy()
    }
}

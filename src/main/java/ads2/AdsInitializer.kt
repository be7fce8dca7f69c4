/*
 * Starts the Yandex Mobile Ads SDK and AppMetrica for the app context, and logs a timed report of
 * each outcome through AdLogger. initializeMobileAds runs on the main thread and turns on instream
 * ad-group preloading. It then calls MobileAds.initialize and suspends until the completion
 * listener resumes it with true; if the setup throws, it resumes with false instead. Consent flags
 * are applied after initialization on both paths. initAppMetrica is a plain blocking call that
 * activates AppMetrica with the given key and logs either success or the caught error.
 */
package ads2

import app.util.TimeUtil as TimeUtils
import android.content.Context
import app.logging.AdLogger
import com.yandex.mobile.ads.common.InitializationListener
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.instream.MobileInstreamAds
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class AdsInitializer(private val appContext: Context) {

    companion object

    /**
     * Sets user, location and age-restricted consent to true; it runs only after initialize
     * completes or throws, never before the SDK starts.
     */
    private fun setConsents() {
        MobileAds.setUserConsent(true)
        MobileAds.setLocationConsent(true)
        MobileAds.setAgeRestrictedUser(true)
    }

    /**
     * Main.immediate runs the block on the main thread and does not re-dispatch when the caller is
     * already on it.
     */
    suspend fun initializeMobileAds(): Boolean = withContext(Dispatchers.Main.immediate) {
        val startTime = TimeUtils.currentTimeMillis()

        // The caller stays suspended until the listener fires or the coroutine is cancelled;
        // nothing else resumes it.
        suspendCancellableCoroutine { cont ->

            try {
                MobileInstreamAds.setAdGroupPreloading(true)

                // Taken after the preloading call, so mobileAds time leaves out that setup, for
                // example total=120ms against mobileAds=115ms.
                val mobileAdsStart = TimeUtils.currentTimeMillis()

                MobileAds.initialize(appContext, object : InitializationListener {
                    override fun onInitializationCompleted() {

                        setConsents()
                        val totalTime = TimeUtils.currentTimeMillis() - startTime
                        val mobileAdsTime = TimeUtils.currentTimeMillis() - mobileAdsStart
                        AdLogger.logReport(
                            AdLogger.LogTag.INIT,
                            "Init Complete",
                            "-",
                            "✅",
                            null,
                            AdLogger.Provider.Yandex,
                            message = "total=${TimeUtils.formatDuration(totalTime)} • " +
                                    "mobileAds=${TimeUtils.formatDuration(mobileAdsTime)} • " +
                                    "preloading=true"
                        )
                        // The isActive check skips resuming a continuation whose caller was
                        // cancelled while the SDK was starting.
                        if (cont.isActive) cont.resume(true)
                    }
                })
            } catch (e: Throwable) {
                // Only exceptions thrown synchronously by setAdGroupPreloading or initialize reach
                // this branch.
                val totalTime = TimeUtils.currentTimeMillis() - startTime
                setConsents()
                AdLogger.logReport(
                    AdLogger.LogTag.INIT,
                    "Init Failed",
                    "-",
                    "❌",
                    null,
                    AdLogger.Provider.Yandex,
                    message = "${e.localizedMessage ?: "unknown error"} • " +
                            "total=${TimeUtils.formatDuration(totalTime)}"
                )
                if (cont.isActive) cont.resume(false)
            }
        }
    }

    /**
     * Errors are caught and logged, never rethrown, so callers cannot tell from the call itself
     * whether activation worked.
     */
    fun initAppMetrica(apiKey: String) {
        val startTime = TimeUtils.currentTimeMillis()
        try {
            val config = AppMetricaConfig.newConfigBuilder(apiKey).build()
            AppMetrica.activate(appContext, config)
            val totalTime = TimeUtils.currentTimeMillis() - startTime
            AdLogger.logReport(
                AdLogger.LogTag.INIT,
                "AppMetrica Init",
                "-",
                "✅",
                null,
                AdLogger.Provider.Yandex,
                message = "time=${TimeUtils.formatDuration(totalTime)}"
            )
        } catch (e: Throwable) {
            val totalTime = TimeUtils.currentTimeMillis() - startTime
            AdLogger.logReport(
                AdLogger.LogTag.INIT,
                "AppMetrica Init Failed",
                "-",
                "❌",
                null,
                AdLogger.Provider.Yandex,
                message = "${e.localizedMessage ?: "unknown error"} • " +
                        "time=${TimeUtils.formatDuration(totalTime)}"
            )
        }
    }
}

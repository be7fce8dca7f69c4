/*
 * Loads and shows one cached AdMob interstitial and turns the SDK's callbacks into suspend
 * results. load fills the single interstitialAd slot and attaches a paid-event listener that
 * forwards revenue to AdjustService. show takes whatever is cached, checks that the current
 * activity is resumed, and suspends until the ad is dismissed (true), or fails or throws (false).
 * Any of those three outcomes clears the slot, so load must be called again before the next show.
 * Dismissal, show failure and show exceptions share one flag, so only the first of them resumes
 * the caller.
 */
package app.ads2

import activity.ActivityProvider
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.logging.AdLogger
import app.logging.Crashlytics as EventTracker
import ads.core.AdEventReporter
import ads.core.AdFormat
import app.adjust.AdjustService
import app.util.TimeUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class InterstitialShower(
    private val activityProvider: ActivityProvider,
    private val appContext: Context,
    private val adjustService: AdjustService
) {

    /**
     * Null placement or server name is sent as an empty string, so the event always carries both
     * keys.
     */
    private fun trackShown(placement: String?, freeServerName: String?) {
        EventTracker.logEvent(
            "ad_shown",
            mapOf(
                "GaAdPlacement" to placement.orEmpty(),
                "GaFreeServerName" to freeServerName.orEmpty()
            )
        )
    }

    /**
     * The only cache slot, shared by load and show. It is set when a load succeeds and nulled when
     * a load fails, a show is dismissed or fails, or show throws.
     */
    private var interstitialAd: InterstitialAd? = null

    fun isAdLoaded(): Boolean = interstitialAd != null

    /**
     * Loads the interstitial for key into the single cache; a cached ad ends the call with true.
     */
    suspend fun load(key: String): Boolean = suspendCancellableCoroutine { cont ->
        val start = TimeUtil.now()
        // A cached ad is returned at once without a new request, so a second load with a different
        // key still reports the earlier ad.
        if (isAdLoaded()) {
            AdLogger.logReport(AdLogger.LogTag.INTERSTITIAL, "Load Skipped", key, "♻️", interstitialAd?.responseInfo?.mediationAdapterClassName, AdLogger.Provider.Google, message = "Cached • time=${TimeUtil.formatDuration(TimeUtil.now() - start)}")
            if (cont.isActive) cont.resume(true)
            return@suspendCancellableCoroutine
        }

        InterstitialAd.load(
            appContext,
            key,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    // The ad is cached before the caller resumes, so it stays cached even if the
                    // waiting coroutine was already cancelled.
                    interstitialAd = ad
                    // valueMicros is converted to whole currency units; for example, 1_500_000
                    // micros becomes 1.5. The network falls back to "unknown" when the response
                    // names no mediation adapter.
                    ad.onPaidEventListener = OnPaidEventListener { adValue ->
                        val value = adValue.valueMicros / 1_000_000.0
                        val network = ad.responseInfo.mediationAdapterClassName ?: "unknown"
                        AdLogger.logWithLevel(AdLogger.LogTag.INTERSTITIAL, AdLogger.Provider.Google, "💰 onPaidEvent → $value ${adValue.currencyCode}")
                        // Revenue is passed as a one-entry map from amount to currency code; for
                        // example, 1.5 and "USD" become mapOf(1.5 to "USD").
                        adjustService.trackAdRevenue(source = "admob_sdk", network = network, revenue = mapOf(value to adValue.currencyCode))
                    }
                    AdLogger.logReport(AdLogger.LogTag.INTERSTITIAL, "Load Success", key, "✅ Loaded", ad.responseInfo.mediationAdapterClassName, AdLogger.Provider.Google, message = "time=${TimeUtil.formatDuration(TimeUtil.now() - start)}")
                    AdEventReporter.reportLoaded(AdFormat.INTERSTITIAL, key)
                    // The isActive check keeps a cancelled caller from being resumed; the load
                    // result is then only cached and logged.
                    if (cont.isActive) cont.resume(true)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // A failed load clears any slot contents, so isAdLoaded reports false
                    // afterwards.
                    interstitialAd = null
                    AdLogger.logReport(AdLogger.LogTag.INTERSTITIAL, "Load Failed", key, "❌ Failed", null, AdLogger.Provider.Google, message = "${error.message} • time=${TimeUtil.formatDuration(TimeUtil.now() - start)}")
                    if (cont.isActive) cont.resume(false)
                }
            }
        )
    }

    /**
     * An activity counts as usable only while it is at least RESUMED and is not finishing,
     * destroyed or being recreated for a configuration change.
     */
    private fun isActivityActive(activity: AppCompatActivity): Boolean {
        return activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                !activity.isFinishing &&
                !activity.isDestroyed &&
                !activity.isChangingConfigurations
    }

    /**
     * Shows an interstitial ad if one is loaded and UI is active.
     * Handles suspension, callbacks, logging, and analytics.
     */
    suspend fun show(key: String?, placement: String?, freeServerName: String?): Boolean =
        suspendCancellableCoroutine { continuation ->

            val ad = interstitialAd
            val activity = activityProvider.current()
            val isUiReady = activity != null && isActivityActive(activity)
            // Null when no ad is cached; the not-ready report then logs no mediation name.
            val network = ad?.responseInfo?.mediationAdapterClassName
            val startTime = TimeUtil.now()
            // Zero means onAdShowedFullScreenContent has not run yet; the dismissal handler uses
            // that value to fall back to startTime.
            val shownAt = AtomicLong(0L)

            // With no cached ad or no resumed activity, the call returns false without touching
            // the cache, so a loaded ad stays available for a later attempt.
            if (ad == null || activity == null || !isUiReady) {
                val elapsed = TimeUtil.now() - startTime
                AdLogger.logReport(
                    tag = AdLogger.LogTag.INTERSTITIAL,
                    title = "Not Ready",
                    key = key,
                    status = "❌",
                    mediation = network,
                    provider = AdLogger.Provider.Google,
                    message = "uiReady=$isUiReady • time=${TimeUtil.format(elapsed)}"
                )
                if (continuation.isActive) continuation.resume(false)
                return@suspendCancellableCoroutine
            }

            // Shared by dismissal, show failure and the show exception, so only the first of them
            // resumes the continuation and a later one is only logged.
            val callbackFired = AtomicBoolean(false)

            // Cancellation only logs. The ad keeps showing, and its callbacks still clear the
            // cache but no longer resume anyone.
            continuation.invokeOnCancellation {
                AdLogger.logWithLevel(
                    tag = AdLogger.LogTag.INTERSTITIAL,
                    provider = AdLogger.Provider.Google,
                    message = "⚠️ Coroutine cancelled during show (key=$key)"
                )
            }

            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // The slot is cleared before the guard, so even a repeated callback leaves the
                    // cache empty.
                    interstitialAd = null
                    if (callbackFired.compareAndSet(false, true) && continuation.isActive) {
                        // Display time is measured from the moment the ad appeared, or from the
                        // show call if that callback never ran; for example, shown at 1350 and
                        // dismissed at 6350 gives 5000.
                        val shownTime = shownAt.get().takeIf { it > 0 } ?: startTime
                        val showDuration = TimeUtil.now() - shownTime
                        AdLogger.logReport(
                            tag = AdLogger.LogTag.INTERSTITIAL,
                            title = "Dismissed",
                            key = key,
                            status = "✅",
                            mediation = ad.responseInfo.mediationAdapterClassName,
                            provider = AdLogger.Provider.Google,
                            message = "showTime=${TimeUtil.format(showDuration)}"
                        )
                        // Resuming only on dismissal keeps show suspended for the whole time the
                        // ad is on screen.
                        continuation.resume(true)
                    } else {
                        AdLogger.logWithLevel(
                            tag = AdLogger.LogTag.INTERSTITIAL,
                            provider = AdLogger.Provider.Google,
                            message = "⚠️ Duplicate onAdDismissed ignored (key=$key)"
                        )
                    }
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    interstitialAd = null
                    // A failure after a dismissal, or a second failure, falls into the else branch
                    // because the flag is already set.
                    if (callbackFired.compareAndSet(false, true) && continuation.isActive) {
                        val reason = "${error.message} • time=${TimeUtil.format(TimeUtil.now() - startTime)}"
                        AdLogger.logReport(
                            tag = AdLogger.LogTag.INTERSTITIAL,
                            title = "Show Failed",
                            key = key,
                            status = "❌",
                            mediation = ad.responseInfo.mediationAdapterClassName,
                            provider = AdLogger.Provider.Google,
                            message = reason
                        )
                        continuation.resume(false)
                    } else {
                        AdLogger.logWithLevel(
                            tag = AdLogger.LogTag.INTERSTITIAL,
                            provider = AdLogger.Provider.Google,
                            message = "⚠️ Duplicate onAdFailed ignored (key=$key)"
                        )
                    }
                }

                // This callback only records and reports; it does not resume the caller, which
                // waits for dismissal or failure.
                override fun onAdShowedFullScreenContent() {
                    shownAt.set(TimeUtil.now())
                    // Delay between the show call and the ad appearing; for example, startTime
                    // 1000 and shownAt 1350 give 350.
                    val start = shownAt.get() - startTime
                    AdLogger.logReport(
                        tag = AdLogger.LogTag.INTERSTITIAL,
                        title = "Shown",
                        key = key,
                        status = "🎬",
                        mediation = ad.responseInfo.mediationAdapterClassName,
                        provider = AdLogger.Provider.Google,
                        message = "start=${TimeUtil.format(start)}"
                    )
                    AdEventReporter.reportShown(AdFormat.INTERSTITIAL, key)
                    trackShown(placement, freeServerName)
                }
            }

            // Exceptions thrown synchronously by show are mapped to a false result through the
            // same once-only flag as the callbacks.
            try {
                ad.show(activity)
            } catch (e: Exception) {
                // The slot is cleared even if a callback already won the flag, so a throwing ad is
                // never retried from the cache.
                interstitialAd = null
                val duration = TimeUtil.now() - startTime
                if (callbackFired.compareAndSet(false, true) && continuation.isActive) {
                    AdLogger.logReport(
                        tag = AdLogger.LogTag.INTERSTITIAL,
                        title = "Exception",
                        key = key,
                        status = "❌",
                        mediation = ad.responseInfo.mediationAdapterClassName ?: "unknown",
                        provider = AdLogger.Provider.Google,
                        message = "Exception: ${e.localizedMessage ?: "Unknown error"} • time=${TimeUtil.format(duration)}"
                    )
                    continuation.resume(false)
                } else {
                    AdLogger.logWithLevel(
                        tag = AdLogger.LogTag.INTERSTITIAL,
                        provider = AdLogger.Provider.Google,
                        message = "⚠️ Exception ignored, callback already fired (key=$key)"
                    )
                }
            }
        }
}

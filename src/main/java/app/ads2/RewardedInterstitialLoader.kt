/*
 * Loads and shows one Google rewarded interstitial ad, turning the SDK's callback API into suspend
 * functions that return true or false. load fills the cached ad that both functions share, or
 * returns true at once if an ad is already cached. show uses that cached ad only when the current
 * activity is usable, then suspends until the ad is dismissed, fails to show or throws. Every
 * outcome of a started show clears the cache, so load must run again before each later show. Paid
 * events from a loaded ad are logged and forwarded as ad revenue through adjustService.
 */
package app.ads2

import activity.ActivityProvider
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.logging.AdLogger
import ads.core.AdEventReporter
import ads.core.AdFormat
import app.util.TimeUtil
import app.adjust.AdjustService
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume

class RewardedInterstitialLoader(
    private val activityProvider: ActivityProvider,
    private val appContext: Context,
    private val adjustService: AdjustService
) {

    /**
     * The single ad shared by load and show; null means nothing has loaded yet, the last load
     * failed, or the last ad was already used by show.
     */
    private var rewardedAd: RewardedInterstitialAd? = null

    /**
     * An activity counts as usable only when it is at least RESUMED and is not finishing,
     * destroyed or changing configuration.
     */
    private fun AppCompatActivity.isUsable(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            && !isFinishing && !isDestroyed && !isChangingConfigurations

    fun isLoaded(): Boolean = rewardedAd != null

    /**
     * Suspends until the SDK reports a load success (true) or failure (false), with key passed as
     * the ad unit id; start is captured so each log line can report the elapsed time.
     */
    suspend fun load(key: String): Boolean = suspendCancellableCoroutine { cont ->
        val start = TimeUtil.now()
        // A cached ad short-circuits the request, so repeated load calls keep the unshown ad
        // instead of replacing it.
        if (isLoaded()) {
            AdLogger.logReport(AdLogger.LogTag.REWARDED_INTERSTITIAL, "Load Skipped", key, "♻️", rewardedAd?.responseInfo?.mediationAdapterClassName, AdLogger.Provider.Google, message = "Cached • time=${TimeUtil.formatDuration(TimeUtil.now() - start)}")
            if (cont.isActive) cont.resume(true)
            return@suspendCancellableCoroutine
        }

        // Cancellation only writes a log line and does not stop the SDK request, so a late
        // onAdLoaded can still store the ad; the isActive checks stop a resume of the cancelled
        // continuation.
        cont.invokeOnCancellation {
            AdLogger.logWithLevel(AdLogger.LogTag.REWARDED_INTERSTITIAL, AdLogger.Provider.Google, "⚠️ Coroutine cancelled during load")
        }

        RewardedInterstitialAd.load(
            appContext,
            key,
            AdRequest.Builder().build(),
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    rewardedAd = ad
                    // The listener is attached when the ad loads, so it covers every paid event
                    // this ad instance reports, including events raised while it is being shown.
                    ad.onPaidEventListener = OnPaidEventListener { adValue ->

                        val priceAmount = adValue.valueMicros / 1_000_000.0
                        val currency = adValue.currencyCode
                        val network = ad.responseInfo.mediationAdapterClassName ?: "unknown"

                        AdLogger.logWithLevel(AdLogger.LogTag.REWARDED_INTERSTITIAL, AdLogger.Provider.Google, "💰 onPaidEvent → $priceAmount $currency")

                        adjustService.trackAdRevenue(
                            source = "admob_sdk",
                            network = network,
                            revenue = mapOf(priceAmount to currency)
                        )
                    }
                    AdLogger.logReport(AdLogger.LogTag.REWARDED_INTERSTITIAL, "Load Success", key, "✅ Loaded", ad.responseInfo.mediationAdapterClassName, AdLogger.Provider.Google, message = "time=${TimeUtil.formatDuration(TimeUtil.now() - start)}")
                    AdEventReporter.reportLoaded(AdFormat.REWARDED_INTERSTITIAL, key)
                    if (cont.isActive) cont.resume(true)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Clearing the cache on failure makes isLoaded return false, so the next load
                    // sends a new request.
                    rewardedAd = null
                    AdLogger.logReport(AdLogger.LogTag.REWARDED_INTERSTITIAL, "Load Failed", key, "❌ Failed", null, AdLogger.Provider.Google, message = "${error.message} • time=${TimeUtil.formatDuration(TimeUtil.now() - start)}")
                    if (cont.isActive) cont.resume(false)
                }
            }
        )
    }

    /**
     * Returns true only after the ad has been dismissed; it returns false when there is no ad, no
     * usable activity, a show failure or an exception. The empty reward listener means the result
     * does not say whether a reward was earned.
     */
    suspend fun show(key: String, placement: String): Boolean = suspendCancellableCoroutine { cont ->
        val ad = rewardedAd
        val activity = activityProvider.current()
        val uiReady = activity?.isUsable() == true
        val network = ad?.responseInfo?.mediationAdapterClassName
        val start = TimeUtil.now()
        // Records when the ad actually appeared; 0 means onAdShowedFullScreenContent has not run
        // yet, and the dismiss callback reads the value later.
        val showStartTimeRef = AtomicLong(0L)

        if (ad != null && uiReady && activity != null) {
            // Ensures the continuation is resumed only once across callbacks and the show exception path.
            val done = AtomicBoolean(false)
            cont.invokeOnCancellation {
                AdLogger.logWithLevel(AdLogger.LogTag.REWARDED_INTERSTITIAL, AdLogger.Provider.Google, "⚠️ Coroutine cancelled during show (key=$key)")
            }

            // The callback is set before ad.show is called, so no full-screen event can arrive
            // while no callback is attached.
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    showStartTimeRef.set(TimeUtil.now())
                    AdLogger.logReport(
                        AdLogger.LogTag.REWARDED_INTERSTITIAL,
                        "Shown",
                        key,
                        "🎬",
                        ad.responseInfo.mediationAdapterClassName,
                        AdLogger.Provider.Google,
                        message = "start=${TimeUtil.formatDuration(showStartTimeRef.get() - start)}"
                    )
                    AdEventReporter.reportShown(
                        AdFormat.REWARDED_INTERSTITIAL,
                        key
                    )
                }

                override fun onAdDismissedFullScreenContent() {
                    // The ad can be shown only once, so the cache is cleared before the resume and
                    // isLoaded already returns false when the caller continues.
                    rewardedAd = null
                    if (done.compareAndSet(false, true) && cont.isActive) {
                        // If the shown callback never set a time, the value is still 0 and the
                        // show call's start is used instead, so the logged duration never counts
                        // from the epoch.
                        val showStart = showStartTimeRef.get().takeIf { it > 0L } ?: start
                        val duration = TimeUtil.formatDuration(TimeUtil.now() - showStart)
                        AdLogger.logReport(
                            AdLogger.LogTag.REWARDED_INTERSTITIAL,
                            "Dismissed",
                            key,
                            "✅",
                            ad.responseInfo.mediationAdapterClassName,
                            AdLogger.Provider.Google,
                            message = "showTime=$duration"
                        )
                        cont.resume(true)
                    }
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    // A failed show also uses up the ad, so the cache is cleared whether or not
                    // this callback wins the done race.
                    rewardedAd = null
                    if (done.compareAndSet(false, true) && cont.isActive) {
                        val duration = TimeUtil.formatDuration(TimeUtil.now() - start)
                        AdLogger.logReport(
                            AdLogger.LogTag.REWARDED_INTERSTITIAL,
                            "Show Failed",
                            key,
                            "❌",
                            ad.responseInfo.mediationAdapterClassName,
                            AdLogger.Provider.Google,
                            message = "${error.message} • time=$duration"
                        )
                        cont.resume(false)
                    }
                }
            }

            try {
                ad.show(activity, OnUserEarnedRewardListener { })
            } catch (e: Exception) {
                // An exception from ad.show uses up the cached ad in the same way as a reported
                // show failure.
                rewardedAd = null
                if (done.compareAndSet(false, true) && cont.isActive) {
                    AdLogger.logReport(
                        AdLogger.LogTag.REWARDED_INTERSTITIAL,
                        "Exception",
                        key,
                        "❌",
                        ad.responseInfo.mediationAdapterClassName ?: "unknown",
                        AdLogger.Provider.Google,
                        message = "Exception: ${e.localizedMessage ?: "Unknown error"} • time=${TimeUtil.formatDuration(TimeUtil.now() - start)}"
                    )
                    cont.resume(false)
                }
            }
        } else {
            // This path covers no cached ad, no current activity or an unusable activity, but only
            // uiReady is logged; network is null when no ad is cached.
            val readiness = if (uiReady) "uiReady=true" else "uiReady=false"
            val duration = TimeUtil.formatDuration(TimeUtil.now() - start)
            AdLogger.logReport(
                AdLogger.LogTag.REWARDED_INTERSTITIAL,
                "Not Ready",
                key,
                "❌",
                network,
                AdLogger.Provider.Google,
                message = "$readiness • time=$duration"
            )
            if (cont.isActive) cont.resume(false)
        }
    }
}

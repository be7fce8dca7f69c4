/*
 * Loads Yandex interstitial ads into an in-memory cache keyed by ad unit id, reports whether one
 * is cached, and shows a cached ad on the current activity. The caller suspends until the ad is
 * dismissed or fails. A successful load must come before showAd, because showAd returns false when
 * the key has no cached ad. The two concurrent collections are shared by load, isLoaded and
 * showAd. Impression revenue goes to the Adjust service, and a shown ad logs an ad_shown event.
 */
package ads2

import activity.ActivityProvider
import app.adjust.AdjustService
import ads.core.AdEventReporter
import ads.core.AdFormat
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.logging.AdLogger
import app.logging.Crashlytics as EventTracker
import app.util.TimeUtil
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume

class InterstitialAdManager(
    private val activityProvider: ActivityProvider,
    private val appContext: Context,
    private val adjustService: AdjustService
) {
    /**
     * Ads waiting to be shown. An entry is added on load success and removed when the ad is shown,
     * fails to show, or show throws.
     */
    private val loadedAds = ConcurrentHashMap<String, InterstitialAd>()
    /**
     * Keys with a load in progress. A false result from add means another load is running, so that
     * call starts no second loader.
     */
    private val loadingKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private fun sendAdShown(placement: String, freeServerName: String) {
        // An empty server name suppresses the ad_shown event entirely, even though the ad was
        // shown.
        if (freeServerName.isEmpty()) return
        EventTracker.logEvent("ad_shown", mapOf("GaAdPlacement" to placement, "GaFreeServerName" to freeServerName))
    }

    /**
     * Every condition must hold. If any fails, showAd returns false without calling show on the
     * ad.
     */
    private fun isActivityResumed(activity: AppCompatActivity): Boolean =
        activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                && !activity.isFinishing
                && !activity.isDestroyed
                && !activity.isChangingConfigurations

    /**
     * For rawData {"revenue":0.02,"currency":"USD","network":{"name":""}}, the empty name becomes
     * null through takeIf, so the network falls back to ad_network or "yandex". Revenue of 0 or a
     * missing value reports nothing, and JSON parse errors are logged and swallowed.
     */
    private fun trackRevenue(data: ImpressionData) {
        try {
            val obj = JSONObject(data.rawData)
            val revenue = obj.optDouble("revenue", 0.0)
            val currency = obj.optString("currency", "")
            val network = obj.optJSONObject("network")?.optString("name")?.takeIf { it.isNotEmpty() }
                ?: obj.optString("ad_network", "yandex")
            if (revenue > 0.0) {
                // The revenue map is keyed by the amount, with the currency as its value.
                adjustService.trackAdRevenue("publisher_sdk", network, mapOf(revenue to currency))
                AdLogger.logWithLevel(AdLogger.LogTag.INTERSTITIAL, AdLogger.Provider.Yandex, "💰 Revenue: $revenue $currency from $network")
                return
            }
        } catch (e: Exception) {
            AdLogger.logWithError(AdLogger.LogTag.INTERSTITIAL, AdLogger.Provider.Yandex, message = "Failed to parse revenue", e = e)
        }
    }

    /**
     * Loads the interstitial for adUnitId into loadedAds; a loaded key or one already loading ends
     * the call at once, with true only when the ad is there.
     */
    suspend fun load(adUnitId: String): Boolean = suspendCancellableCoroutine { cont ->
        val startTime = TimeUtil.now()
        // A cached ad returns true without reloading. A key already loading returns the current
        // cache state, which is false until that other load finishes.
        if (loadedAds.containsKey(adUnitId) || !loadingKeys.add(adUnitId)) {
            if (cont.isActive) cont.resume(loadedAds.containsKey(adUnitId))
            return@suspendCancellableCoroutine
        }

        // Each load creates its own loader and listener. Both capture adUnitId and startTime for
        // the timing logs.
        val loader = InterstitialAdLoader(appContext)
        loader.setAdLoadListener(object : InterstitialAdLoadListener {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                loadedAds[adUnitId] = interstitialAd
                // The ad is stored before the loading key is cleared, so a concurrent load in that
                // window sees the cached ad rather than starting another load.
                loadingKeys.remove(adUnitId)
                AdLogger.logReport(AdLogger.LogTag.INTERSTITIAL, "Load Success", adUnitId, "✅", provider = AdLogger.Provider.Yandex, message = "time=${TimeUtil.format(TimeUtil.now() - startTime)}")
                AdEventReporter.reportLoaded(AdFormat.INTERSTITIAL, adUnitId)
                if (cont.isActive) cont.resume(true)
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                // Clearing the key on failure lets a later load call retry the same unit.
                loadingKeys.remove(adUnitId)
                AdLogger.logReport(AdLogger.LogTag.INTERSTITIAL, "Load Failed", adUnitId, "❌", provider = AdLogger.Provider.Yandex, message = "${error.code}: ${error.description} • time=${TimeUtil.format(TimeUtil.now() - startTime)}")
                if (cont.isActive) cont.resume(false)
            }
        })
        loader.loadAd(AdRequestConfiguration.Builder(adUnitId).build())
    }

    /**
     * This checks only the cache. A load still in progress counts as not loaded.
     */
    fun isLoaded(key: String): Boolean {
        val loaded = loadedAds.containsKey(key)
        AdLogger.logWithLevel(AdLogger.LogTag.INTERSTITIAL, AdLogger.Provider.Yandex, "isInterstitialLoaded('$key') → ${if (loaded) "✅ YES" else "❌ NO"}")
        return loaded
    }

    /**
     * The call resumes true only after the ad is dismissed. It resumes false when no ad is cached,
     * the activity is missing or not resumed, the SDK reports a show failure, or show throws.
     */
    suspend fun showAd(adUnitId: String, placement: String, freeServerName: String): Boolean =
        suspendCancellableCoroutine { cont ->
            val startTime = TimeUtil.now()

            val activity = activityProvider.current()
            val ad = loadedAds[adUnitId]

            if (ad == null) {
                AdLogger.logReport(AdLogger.LogTag.INTERSTITIAL, "Show Attempt", adUnitId, "⛔️ Not available", provider = AdLogger.Provider.Yandex, message = "ad missing • time=${TimeUtil.format(TimeUtil.now() - startTime)}")
                if (cont.isActive) cont.resume(false)
                return@suspendCancellableCoroutine
            }

            if (activity == null || !isActivityResumed(activity)) {
                AdLogger.logReport(AdLogger.LogTag.INTERSTITIAL, "Not Ready", adUnitId, "❌", provider = AdLogger.Provider.Yandex, message = "ui not ready • time=${TimeUtil.format(TimeUtil.now() - startTime)}")
                if (cont.isActive) cont.resume(false)
                return@suspendCancellableCoroutine
            }

            // This flag lets only the first of dismissal, show failure or exception resume the
            // continuation.
            val finished = AtomicBoolean(false)
            // A value of 0 means onAdShown has not fired yet.
            val shownAt = AtomicLong(0)

            // Detaching the listener on cancellation stops later SDK callbacks from reaching this
            // listener.
            cont.invokeOnCancellation { ad.setAdEventListener(null) }

            val listener = object : InterstitialAdEventListener {
                override fun onAdShown() {
                    // The ad leaves the cache as soon as it appears. isLoaded then returns false,
                    // and a new load is needed before the next show.
                    loadedAds.remove(adUnitId)
                    val now = TimeUtil.now()
                    shownAt.set(now)
                    AdLogger.logReport(AdLogger.LogTag.INTERSTITIAL, "Shown", adUnitId, "🎬", provider = AdLogger.Provider.Yandex, message = "started after ${TimeUtil.format(now - startTime)}")
                    AdEventReporter.reportShown(AdFormat.INTERSTITIAL, adUnitId)
                    sendAdShown(placement, freeServerName)
                }

                override fun onAdDismissed() {
                    if (finished.compareAndSet(false, true) && cont.isActive) {
                        // If onAdShown never fired, shownAt is 0, so the duration is measured from
                        // the start of showAd instead.
                        val shownTime = shownAt.get().takeIf { it > 0 } ?: startTime
                        val durationMs = TimeUtil.now() - shownTime
                        AdLogger.logReport(AdLogger.LogTag.INTERSTITIAL, "Ad Dismissed", adUnitId, "✅ Shown", provider = AdLogger.Provider.Yandex, message = "shown for ${TimeUtil.format(durationMs)}")
                        cont.resume(true)
                    }
                    // The listener is detached even when the continuation has already finished or
                    // been cancelled.
                    ad.setAdEventListener(null)
                }

                override fun onAdFailedToShow(adError: AdError) {
                    // Dropping the failed ad lets the next load fetch a fresh one. Otherwise load
                    // would keep returning true for the stale entry.
                    loadedAds.remove(adUnitId)
                    if (finished.compareAndSet(false, true) && cont.isActive) {
                        AdLogger.logReport(AdLogger.LogTag.INTERSTITIAL, "Show Failed", adUnitId, "❌ Failed", provider = AdLogger.Provider.Yandex, message = "${adError.description} • time=${TimeUtil.format(TimeUtil.now() - startTime)}")
                        cont.resume(false)
                    }
                    ad.setAdEventListener(null)
                }

                override fun onAdClicked() {
                    AdLogger.logWithLevel(AdLogger.LogTag.INTERSTITIAL, AdLogger.Provider.Yandex, "🖱 Clicked")
                }

                override fun onAdImpression(impressionData: ImpressionData?) {
                    AdLogger.logWithLevel(AdLogger.LogTag.INTERSTITIAL, AdLogger.Provider.Yandex, "📺 Impression tracked")
                    // Revenue is tracked only when the SDK supplies impression data.
                    impressionData?.let { data ->
                        trackRevenue(data)
                    }
                }
            }
            // The listener is attached before show, so onAdShown and the other callbacks fired
            // during show reach it.
            ad.setAdEventListener(listener)

            try {
                // Dispatchers.Main.immediate runs show in place when already on the main thread.
                // Otherwise it blocks the calling thread until show returns on the main thread.
                runBlocking(Dispatchers.Main.immediate) {
                    ad.show(activity)
                }
                AdLogger.logWithLevel(AdLogger.LogTag.INTERSTITIAL, AdLogger.Provider.Yandex, "📤 show() called")
            } catch (e: Exception) {
                // A thrown exception gets the same cleanup as onAdFailedToShow: the ad leaves the
                // cache, false is returned once, and the listener is detached.
                loadedAds.remove(adUnitId)
                if (finished.compareAndSet(false, true) && cont.isActive) {
                    AdLogger.logReport(AdLogger.LogTag.INTERSTITIAL, "Exception", adUnitId, "❌", provider = AdLogger.Provider.Yandex, message = "${e.localizedMessage ?: "Unknown error"} • time=${TimeUtil.format(TimeUtil.now() - startTime)}")
                    cont.resume(false)
                }
                ad.setAdEventListener(null)
            }
        }
}

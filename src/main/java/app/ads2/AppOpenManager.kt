/*
 * Loads one Google Mobile Ads App Open ad into a single cached slot and later shows it on the
 * current activity, reporting each outcome through AdLogger, AdEventReporter and Adjust. loadAd
 * fills loadedAd, loadTime and isLoading from the SDK load callback, and showAd reads that same
 * slot. Showing clears the slot on dismissal, show failure or a thrown exception, so the next
 * loadAd fetches a new ad. Callers are expected to run loadAd first: showAd returns false unless a
 * fresh ad is cached and a resumed, live activity is available.
 */
package app.ads2

import activity.ActivityProvider
import ads.core.AdEventReporter
import ads.core.AdFormat
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.adjust.AdjustService
import app.logging.AdLogger
import app.util.TimeUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Manages loading and showing App Open ads.
 *
 * Behavior:
 * - Maximum cache duration = 4 hours (ads older than 4h are considered expired)
 * - Cached = Ad loaded < 4 hours ago
 * - Re-use only when:
 *   ad != null AND not expired AND not currently loading
 * - Otherwise, unless a load is already in progress, call Google loadAd
 */
class AppOpenManager(
    private val activityProvider: ActivityProvider,
    private val appContext: Context,
    private val adjustService: AdjustService
) {

    /**
     * Set only by a successful load; cleared by a load failure, a show failure, a dismissal or a
     * show exception.
     */
    private var loadedAd: AppOpenAd? = null
    /**
     * True from just before AppOpenAd.load until either load callback runs; while it is true,
     * further loadAd calls return false at once.
     */
    private var isLoading = false
    /**
     * Wall-clock milliseconds of the last successful load; it stays 0 until then.
     */
    private var loadTime: Long = 0

    /**
     * Requires all four conditions; isChangingConfigurations also rules out an activity being
     * recreated, for example on rotation.
     */
    private fun isActivityActive(activity: AppCompatActivity): Boolean =
        activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            !activity.isFinishing &&
            !activity.isDestroyed &&
            !activity.isChangingConfigurations

    /**
     * Freshness uses a 14,400,000 ms window: an ad loaded at 10:00 is available at 13:59 but not
     * at exactly 14:00, because the comparison is strict. Unlike loadAd, this does not look at
     * isLoading.
     */
    fun isAdAvailable(): Boolean {
        val fourHours = 4 * 60 * 60 * 1000L   // 4 hours in ms
        val isFresh = (System.currentTimeMillis() - loadTime) < fourHours
        return loadedAd != null && isFresh
    }

    fun loadAd(key: String, onResult: (Boolean) -> Unit) {

        // Captured here so the elapsed time logged in either load callback covers the whole SDK
        // round trip.
        val loadStart = TimeUtil.now()

        // The in-progress check runs before the cache check, so an overlapping call gets false
        // even though the pending load may still succeed; that load only notifies its own caller.
        if (isLoading) {
            val elapsed = TimeUtil.now() - loadStart
            AdLogger.logReport(
                tag = AdLogger.LogTag.OPEN_APP,
                title = "Load Skipped",
                key = key,
                status = "\u23f3",
                mediation = loadedAd?.responseInfo?.mediationAdapterClassName,
                provider = AdLogger.Provider.Google,
                message = "inProgress \u2022 time=${TimeUtil.formatDuration(elapsed)}"
            )
            onResult(false)
            return
        }

        // A fresh cached ad answers true without any network request.
        if (isAdAvailable()) {
            val elapsed = TimeUtil.now() - loadStart
            AdLogger.logReport(
                tag = AdLogger.LogTag.OPEN_APP,
                title = "Load Skipped",
                key = key,
                status = "\u267b\ufe0f",
                mediation = loadedAd?.responseInfo?.mediationAdapterClassName,
                provider = AdLogger.Provider.Google,
                message = "cached \u2022 time=${TimeUtil.formatDuration(elapsed)}"
            )
            onResult(true)
            return
        }

        // Set before the SDK call so that re-entrant calls during the load take the skip branch
        // above.
        isLoading = true

        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            appContext,
            key,
            request,
            object : AppOpenAd.AppOpenAdLoadCallback() {

                override fun onAdLoaded(ad: AppOpenAd) {
                    loadedAd = ad
                    // Freshness is measured with System.currentTimeMillis, while the logged
                    // durations use TimeUtil.now.
                    loadTime = System.currentTimeMillis()

                    // The listener is attached to each newly loaded ad; valueMicros is divided
                    // into whole units, so 2500 micros becomes 0.0025 in adValue.currencyCode.
                    ad.setOnPaidEventListener { adValue ->
                        val valueUsd = adValue.valueMicros / 1_000_000.0
                        val realAdapter = ad.responseInfo.mediationAdapterClassName ?: "unknown"
                        AdLogger.logWithError(
                            tag = AdLogger.LogTag.OPEN_APP,
                            provider = AdLogger.Provider.Google,
                            message = "\ud83d\udcb0 onPaidEvent = $valueUsd ${adValue.currencyCode}"
                        )
                        // Revenue is sent as a one-entry map from amount to currency code.
                        adjustService.trackAdRevenue(
                            source = "admob_sdk",
                            network = realAdapter,
                            revenue = mapOf(valueUsd to adValue.currencyCode)
                        )
                    }

                    val elapsed = TimeUtil.now() - loadStart

                    AdLogger.logReport(
                        tag = AdLogger.LogTag.OPEN_APP,
                        title = "Load Success",
                        key = key,
                        status = "\u2705",
                        mediation = ad.responseInfo.mediationAdapterClassName,
                        provider = AdLogger.Provider.Google,
                        message = "time=${TimeUtil.formatDuration(elapsed)}"
                    )
                    AdEventReporter.reportLoaded(AdFormat.OPEN_APP, key)

                    // Cleared before onResult so that the callback can start another load without
                    // being skipped.
                    isLoading = false
                    onResult(true)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Drops any expired ad that was still held, since loading only proceeds when
                    // no fresh ad is available.
                    loadedAd = null
                    isLoading = false

                    val elapsed = TimeUtil.now() - loadStart

                    AdLogger.logReport(
                        tag = AdLogger.LogTag.OPEN_APP,
                        title = "Load Failed",
                        key = key,
                        status = "\u274c",
                        mediation = null,
                        provider = AdLogger.Provider.Google,
                        message = "${error.message} \u2022 time=${TimeUtil.formatDuration(elapsed)}"
                    )

                    onResult(false)
                }
            })
    }

    /**
     * Suspends until the ad is dismissed (true) or fails to show (false). It resumes immediately
     * with false when no fresh ad exists or no usable activity is available.
     */
    suspend fun showAd(adUnitId: String): Boolean = suspendCancellableCoroutine { cont ->

        val ad = loadedAd
        // The activity is read once, and that same instance is later passed to show.
        val currentActivity = activityProvider.current()
        val activityActive = currentActivity != null && isActivityActive(currentActivity)
        val startShow = TimeUtil.now()
        // Zero means the ad has not reported being shown yet; the dismissal handler relies on
        // that.
        val showStartTime = AtomicLong(0L)

        // The snapshot ad is the one shown, while isAdAvailable re-reads the slot and checks its
        // age.
        if (ad == null || !isAdAvailable()) {
            val elapsed = TimeUtil.now() - startShow
            AdLogger.logReport(
                tag = AdLogger.LogTag.OPEN_APP,
                title = "Not Available",
                key = adUnitId,
                status = "\u274c",
                mediation = ad?.responseInfo?.mediationAdapterClassName,
                provider = AdLogger.Provider.Google,
                message = "noFreshAd \u2022 time=${TimeUtil.formatDuration(elapsed)}"
            )
            if (cont.isActive) cont.resume(false)
            return@suspendCancellableCoroutine
        }

        // The explicit null test lets the compiler smart-cast currentActivity for ad.show below.
        if (currentActivity == null || !activityActive) {
            val elapsed = TimeUtil.now() - startShow
            AdLogger.logReport(
                tag = AdLogger.LogTag.OPEN_APP,
                title = "Not Ready",
                key = adUnitId,
                status = "\u274c",
                mediation = ad.responseInfo?.mediationAdapterClassName,
                provider = AdLogger.Provider.Google,
                message = "uiNotReady \u2022 time=${TimeUtil.formatDuration(elapsed)}"
            )
            if (cont.isActive) cont.resume(false)
            return@suspendCancellableCoroutine
        }

        // Cancellation only logs and leaves the ad on screen; the later callbacks then skip
        // resuming because the continuation is no longer active.
        cont.invokeOnCancellation {
            AdLogger.logWithError(
                tag = AdLogger.LogTag.OPEN_APP,
                provider = AdLogger.Provider.Google,
                message = "\u26a0\ufe0f show() cancelled"
            )
        }

        // Replaced on every showAd call, so the callbacks always resume the latest continuation.
        ad.fullScreenContentCallback =
            object : FullScreenContentCallback() {

                override fun onAdShowedFullScreenContent() {
                    val now = TimeUtil.now()
                    showStartTime.set(now)
                    val elapsed = now - startShow

                    AdLogger.logReport(
                        tag = AdLogger.LogTag.OPEN_APP,
                        title = "Shown",
                        key = adUnitId,
                        status = "\ud83c\udfac",
                        mediation = ad.responseInfo?.mediationAdapterClassName,
                        provider = AdLogger.Provider.Google,
                        message = "sownTime=${TimeUtil.formatDuration(elapsed)}"
                    )

                    AdEventReporter.reportShown(AdFormat.OPEN_APP, adUnitId)
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    // Cleared before the isActive check so that a failed ad is dropped even after
                    // cancellation.
                    loadedAd = null

                    if (!cont.isActive) return

                    // No show happened in this path, so showStartTime is still 0.
                    val elapsed =
                        TimeUtil.now() - startShow // do NOT use showStartTime here
                    AdLogger.logReport(
                        tag = AdLogger.LogTag.OPEN_APP,
                        title = "Show Failed",
                        key = adUnitId,
                        status = "\u274c",
                        mediation = ad.responseInfo?.mediationAdapterClassName,
                        provider = AdLogger.Provider.Google,
                        message = "${error.message} \u2022 time=${TimeUtil.formatDuration(elapsed)}"
                    )
                    cont.resume(false)
                }

                override fun onAdDismissedFullScreenContent() {
                    loadedAd = null

                    if (!cont.isActive) return

                    // If shown at 1000 and dismissed at 6000, 5000 is logged. If the shown
                    // callback never fired, timing falls back to startShow.
                    val start = showStartTime.get().takeIf { it > 0 } ?: startShow
                    val elapsed = TimeUtil.now() - start
                    AdLogger.logReport(
                        tag = AdLogger.LogTag.OPEN_APP,
                        title = "Dismissed",
                        key = adUnitId,
                        status = "\u2705",
                        mediation = ad.responseInfo?.mediationAdapterClassName,
                        provider = AdLogger.Provider.Google,
                        message = "showTime=${TimeUtil.formatDuration(elapsed)}"
                    )
                    cont.resume(true)
                }
            }

        // Exceptions thrown synchronously by show are handled like a show failure: the slot is
        // cleared and the call resumes with false, but only while the continuation is still
        // active.
        try {
            ad.show(currentActivity)
        } catch (e: Exception) {
            loadedAd = null
            if (cont.isActive) {
                val elapsed = TimeUtil.now() - startShow
                val adapterName = ad.responseInfo.mediationAdapterClassName ?: "unknown"
                val message = e.localizedMessage ?: "Unknown error"
                AdLogger.logReport(
                    tag = AdLogger.LogTag.OPEN_APP,
                    title = "Exception",
                    key = adUnitId,
                    status = "\u274c",
                    mediation = adapterName,
                    provider = AdLogger.Provider.Google,
                    message = "$message \u2022 time=${TimeUtil.formatDuration(elapsed)}"
                )

                cont.resume(false)
            }
        }
    }
}

/*
 * Loads a Google Ad Manager banner into a caller-supplied ViewGroup and keeps one banner view
 * cached, along with the key, size and loaded flag it was created for. loadBanner either reuses
 * that cached view or destroys it and builds and loads a new one. The view's listener callbacks
 * update bannerState, which is exposed read-only as stateFlow, and log and report load and
 * impression events. After each successful load a 5-second coroutine switches the state to
 * RenderError unless an impression cancels it first. Paid events are forwarded to adjustService.
 * hideBanner only detaches the view, so a later loadBanner call with the same key and size can
 * reattach it without a new request.
 */
package app.ads2

import app.adjust.AdjustService
import ads.core.AdEventReporter
import ads.core.AdFormat
import ads.core.LoadResult
import app.logging.AdLogger
import app.logging.AdLogger.LogTag
import app.logging.AdLogger.Provider.Google
import size.BannerSize as BannerDimensions
import app.util.TimeUtil.formatDuration
import app.util.TimeUtil.now
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.atomic.AtomicLong

class BannerAdController(private val adjustService: AdjustService) {

    private var bannerView: AdManagerAdView? = null
    private var bannerKey: String? = null
    private var bannerSize: Pair<Int, Int>? = null
    private var loaded = false
    private var impressionJob: Job? = null


    /**
     * Starts as LoadedFailed, so collectors see a failure state until the first onAdLoaded sets
     * LoadedSuccess.
     */
    private val bannerState = MutableStateFlow<LoadResult>(LoadResult.LoadedFailed)
    val stateFlow = bannerState.asStateFlow()

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later watchdog jobs can
     * still be launched from it.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Returns early when the cached view matches the key and the width/height pair and has
     * finished loading. Example: a second call with the same key and 320x50 after onAdLoaded, into
     * the same container, only logs. The same call into a different container, or after
     * hideBanner, moves the view there.
     */
    fun loadBanner(viewGroup: ViewGroup, width: Int, height: Int , bannerKey: String) {
        val loadStartTimestamp = now()

        val requestedSize = width to height
        val adUnitId = bannerKey
            // Because reuse requires loaded, a view whose request is still pending or has failed
            // is destroyed and rebuilt even when the key and size match.
            val canReuse =
                this.bannerKey == adUnitId && bannerSize == requestedSize && bannerView != null && loaded
            val isReused = canReuse && bannerView?.parent == viewGroup
            if (canReuse && isReused) {
                AdLogger.logReport(
                    LogTag.BANNER,
                    "Reuse Cached",
                    bannerKey,
                    "♻️",
                    bannerView?.responseInfo?.mediationAdapterClassName,
                    Google,
                    message = "time=${formatDuration(now() - loadStartTimestamp)}"
                )
                return
            } else if (canReuse) {
                (bannerView?.parent as? ViewGroup)?.removeView(bannerView)
                viewGroup.removeAllViews()
                viewGroup.addView(bannerView)

                AdLogger.logReport(
                    LogTag.BANNER,
                    "Reuse Cached",
                    bannerKey,
                    "♻️",
                    bannerView?.responseInfo?.mediationAdapterClassName,
                    Google,
                    message = "reattached • time=${formatDuration(now() - loadStartTimestamp)}"
                )
                return
            }

        val bannerDimensions = BannerDimensions(width, height)
        // Builds an inline adaptive size from the given width and maximum height, so the returned
        // banner height may be smaller than the requested height.
        val adSize = AdSize.getInlineAdaptiveBannerAdSize(bannerDimensions.width, bannerDimensions.height)

        // The previous view is detached and destroyed before its replacement is created. The
        // identity checks in the callbacks then ignore any late events it still delivers.
        bannerView?.let { oldView ->
            (oldView.parent as? ViewGroup)?.removeView(oldView)
            oldView.destroy()
        }


        AdManagerAdView(viewGroup.context).apply {
            this.adUnitId = adUnitId
            setAdSize(adSize)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)

            // Shared state is switched to the new view before loadAd, so the callbacks' bannerView
            // comparisons match this instance. Resetting loaded stops a repeat call from reusing
            // the view while its request is in flight.
            this@BannerAdController.bannerKey = adUnitId
            bannerSize = requestedSize
            bannerView = this
            loaded = false

            viewGroup.removeAllViews()
            viewGroup.addView(this)

            // Each view has its own timestamp, where 0 means no load has succeeded yet. onAdLoaded
            // writes it and onAdImpression reads it.
            val lastLoadedAtRef = AtomicLong(0L)

            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    if (bannerView !== this@apply) return
                    loaded = true
                    bannerState.value = LoadResult.LoadedSuccess
                    lastLoadedAtRef.set(now())

                    val successLoadDuration = lastLoadedAtRef.get() - loadStartTimestamp

                    AdLogger.logReport(
                        LogTag.BANNER,
                        "Load Success",
                        adUnitId,
                        "✅",
                        responseInfo?.mediationAdapterClassName,
                        Google,
                        message = "time=${formatDuration(successLoadDuration)}"
                    )
                    AdEventReporter.reportLoaded(AdFormat.BANNER, adUnitId)

                    // Any earlier watchdog is cancelled before a new one starts, so at most one
                    // pending render check exists, even if onAdLoaded fires again for the same
                    // view.
                    impressionJob?.cancel()
                    // Reports a render failure unless an impression cancels this job within 5 seconds
                    impressionJob = scope.launch {
                        delay(5000)

                        AdLogger.logReport(
                            tag = LogTag.BANNER,
                            title = "Render banner failed",
                            key = adUnitId,
                            status = "❌",
                            mediation = this@apply.responseInfo?.mediationAdapterClassName,
                            provider = Google,
                            message = "No Impression tracked after 5 sec after successfully loaded"
                        )

                        // The state is set from an IO-dispatcher thread, which MutableStateFlow
                        // allows, because its value updates are thread-safe.
                        bannerState.value = LoadResult.RenderError
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    impressionJob?.cancel()
                    impressionJob = null

                    loaded = false
                    // Only ERROR_CODE_NO_FILL maps to NoFill. Every other error code, such as a
                    // network error, becomes LoadedFailed.
                    bannerState.value = if (error.code == AdRequest.ERROR_CODE_NO_FILL) {
                        LoadResult.NoFill
                    } else {
                        LoadResult.LoadedFailed
                    }
                    val requestLoadDuration = now() - loadStartTimestamp
                    AdLogger.logReport(
                        LogTag.BANNER,
                        "Load Failed",
                        adUnitId,
                        "❌",
                        null,
                        Google,
                        message = "${error.message} • time=${formatDuration(requestLoadDuration)}"
                    )


                }

                // The watchdog is cancelled only when the impression comes from the current view,
                // but the impression is logged and reported for any view.
                override fun onAdImpression() {
                    if (bannerView === this@apply) {
                        impressionJob?.cancel()
                        impressionJob = null
                    }

                    // Falls back to the load start when no successful load has been recorded.
                    // Example: loaded at 1000 and impression at 1300 gives a latency of 300 ms.
                    val successLoadTimestamp = lastLoadedAtRef.get().takeIf { it > 0 } ?: loadStartTimestamp
                    val impressionLatency = now() - successLoadTimestamp
                    AdLogger.logReport(
                        LogTag.BANNER,
                        "Impression",
                        adUnitId,
                        "📺",
                        this@apply.responseInfo?.mediationAdapterClassName,
                        Google,
                        message = "impression time=${formatDuration(impressionLatency)}"
                    )
                    AdEventReporter.reportImpression(AdFormat.BANNER, adUnitId)
                }
            }

            setOnPaidEventListener { adValue ->
                onPaidEvent(this, adValue)
            }
            loadAd(
                AdManagerAdRequest.Builder().build(),
            )
        }
    }

    /**
     * Converts micros to currency units, so 1_500_000 micros becomes 1.5. The adapter name falls
     * back to "unknown" without response info. The revenue is sent as a single-entry map from
     * amount to currency code.
     */
    private fun onPaidEvent(adView: AdManagerAdView, adValue: AdValue) {
        val value = adValue.valueMicros / 1_000_000.0
        val adapter = adView.responseInfo?.mediationAdapterClassName ?: "unknown"

        AdLogger.logWithLevel(
            LogTag.BANNER,
            Google,
            "💰 PaidEvent = $value ${adValue.currencyCode}"
        )

        adjustService.trackAdRevenue(
            "admob_sdk",
            adapter,
            mapOf(value to adValue.currencyCode),

            )
    }


    /**
     * The cached view, key, size and loaded flag are kept, so the next loadBanner call with the
     * same key and size takes the reattach path instead of sending a new request.
     */
    fun hideBanner() {
        if (bannerView != null) {
            (bannerView?.parent as? ViewGroup)?.removeView(bannerView)
            AdLogger.logWithLevel(LogTag.BANNER, Google, "📥 Banner hidden (not destroyed)")
        } else {
            AdLogger.logWithLevel(LogTag.BANNER, Google, "⚠️ No banner to hide")
        }

    }
}

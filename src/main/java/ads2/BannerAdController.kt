/*
 * Manages one cached Yandex inline banner: it shows the banner in a container and publishes load
 * outcomes through loadStateFlow. showBanner reuses the existing view when the key and size match
 * and it has loaded. Otherwise it destroys that view and builds, attaches and loads a new one. The
 * new view's listener updates isLoaded and loadState, logs timings, reports events and sends
 * impression revenue to AdjustService through trackRevenue. hideBanner only detaches the view,
 * leaving the cache intact, so a later showBanner with the same key and size can reattach it
 * without reloading.
 */
package ads2

import ads.core.AdEventReporter
import ads.core.AdFormat
import ads.core.LoadResult
import app.adjust.AdjustService
import size.BannerSize
import app.util.TimeUtil as TimeUtils
import android.view.ViewGroup
import app.logging.AdLogger
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

class BannerAdController(private val adjustService: AdjustService) {

    /**
     * These four fields describe the single cached banner and are replaced together whenever a new
     * banner is built.
     */
    private var bannerView: BannerAdView? = null
    private var bannerKey: String? = null
    private var bannerSize: Pair<Int, Int>? = null
    /**
     * Becomes true only when the current banner's onAdLoaded runs, and gates reuse in showBanner.
     */
    private var isLoaded: Boolean = false

    /**
     * Starts as LoadedFailed before any request; as a StateFlow it hands new collectors the latest
     * result.
     */
    private val loadState = MutableStateFlow<LoadResult>(LoadResult.LoadedFailed)
    val loadStateFlow: Flow<LoadResult> = loadState.asStateFlow()

    fun showBanner(container: ViewGroup, width: Int, height: Int, bannerKey: String) {
        val initStartTime = TimeUtils.currentTimeMillis()
        val newSize = width to height

        val sameKey = this.bannerKey == bannerKey
        val sameSize = this.bannerSize == newSize
        // All four conditions must hold; for example, the same key requested at 320x100 after a
        // 320x50 load builds a new banner.
        val canReuse = sameKey && sameSize && bannerView != null && isLoaded

        if (canReuse) {
            val sameParent = bannerView?.parent == container
            if (sameParent) {
                val elapsed = TimeUtils.currentTimeMillis() - initStartTime
                AdLogger.logReport(
                    tag = AdLogger.LogTag.BANNER,
                    title = "Reuse Cached",
                    key = bannerKey,
                    status = "♻️",
                    mediation = bannerView?.info?.toString(),
                    provider = AdLogger.Provider.Yandex,
                    message = "same parent • time=${TimeUtils.formatDuration(elapsed)}"
                )
                return
            } else {
                (bannerView?.parent as? ViewGroup)?.removeView(bannerView)
                // Clears whatever else the new container held, so the banner is its only child.
                container.removeAllViews()
                container.addView(bannerView)
                AdLogger.logReport(
                    tag = AdLogger.LogTag.BANNER,
                    title = "Reuse Cached",
                    key = bannerKey,
                    status = "♻️",
                    mediation = bannerView?.info?.toString(),
                    provider = AdLogger.Provider.Yandex,
                    message = "reattached to new parent • time=${
                        TimeUtils.formatDuration(
                            TimeUtils.currentTimeMillis() - initStartTime
                        )
                    }"
                )
                return
            }
        }

        val bannerSize = BannerSize(width, height)
        val context = container.context
        // An inline size adapts to the given width and height, not to a fixed preset.
        val adSize = BannerAdSize.inlineSize(context, bannerSize.width, bannerSize.height)

        val newBanner = BannerAdView(context).apply {
            setAdSize(adSize)
            setAdUnitId(bannerKey)
        }

        // The previous banner is destroyed before it is replaced, and isLoaded is reset until the
        // new request succeeds.
        this.bannerView?.destroy()
        this.bannerView = newBanner
        this.bannerKey = bannerKey
        this.bannerSize = newSize
        this.isLoaded = false

        container.removeAllViews()
        container.addView(newBanner)

        // Zero means the load has not finished; onImpression reads it to choose its reference
        // time.
        val adLoadEndTime = AtomicLong(0)

        newBanner.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onAdLoaded() {
                // The identity check stops a late callback from a replaced banner from marking the
                // current one as loaded; logging and reporting still run for it.
                if (bannerView === newBanner) {
                    isLoaded = true
                    loadState.value = LoadResult.LoadedSuccess
                }
                adLoadEndTime.set(TimeUtils.currentTimeMillis())
                val elapsed = adLoadEndTime.get() - initStartTime

                AdLogger.logReport(
                    tag = AdLogger.LogTag.BANNER,
                    title = "Load Success",
                    key = bannerKey,
                    status = "✅ Loaded",
                    mediation = newBanner.info.toString(),
                    provider = AdLogger.Provider.Yandex,
                    message = "load time=${TimeUtils.formatDuration(elapsed)}"
                )
                AdEventReporter.reportLoaded(AdFormat.BANNER, bannerKey)
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                isLoaded = false
                // Error code 4 is reported as NoFill; every other code becomes LoadedFailed.
                loadState.value = when (error.code == 4) {
                    true -> LoadResult.NoFill
                    false -> LoadResult.LoadedFailed
                }

                AdLogger.logReport(
                    tag = AdLogger.LogTag.BANNER,
                    title = "Load Failed",
                    key = bannerKey,
                    status = "❌ Failed",
                    mediation = null,
                    provider = AdLogger.Provider.Yandex,
                    message = "${error.code}: ${error.description} • load time=${
                        TimeUtils.formatDuration(
                            TimeUtils.currentTimeMillis() - initStartTime
                        )
                    }",
                )
            }

            override fun onAdClicked() {
                AdLogger.logWithLevel(
                    AdLogger.LogTag.BANNER,
                    AdLogger.Provider.Yandex,
                    "🖱 Clicked"
                )
            }

            override fun onLeftApplication() {
                AdLogger.logWithLevel(
                    AdLogger.LogTag.BANNER,
                    AdLogger.Provider.Yandex,
                    "↗ Left app"
                )
            }

            override fun onReturnedToApplication() {
                AdLogger.logWithLevel(
                    AdLogger.LogTag.BANNER,
                    AdLogger.Provider.Yandex,
                    "↩ Returned to app"
                )
            }

            override fun onImpression(data: ImpressionData?) {
                // Example: a load that ends at 1000 ms and an impression at 1500 ms log 500 ms.
                val impressionTime = TimeUtils.currentTimeMillis()
                // Falls back to the request start when the load time was never recorded
                val elapsedSinceLoad = impressionTime - (adLoadEndTime.get()
                    .takeIf { it > 0 }
                    ?: initStartTime)

                AdLogger.logReport(
                    tag = AdLogger.LogTag.BANNER,
                    title = "Impression",
                    key = bannerKey,
                    status = "📺",
                    mediation = newBanner.info.toString(),
                    provider = AdLogger.Provider.Yandex,
                    message = "first impression after ${
                        TimeUtils.formatDuration(
                            elapsedSinceLoad
                        )
                    }"
                )
                AdEventReporter.reportImpression(AdFormat.BANNER, bannerKey)
                // Revenue is tracked on each impression callback, not on load.
                trackRevenue(data)
            }
        })

        val adRequest = AdRequest.Builder().build()
        newBanner.loadAd(adRequest)
    }

    /**
     * isLoaded, key and size are kept, so a later showBanner with matching arguments takes the
     * reuse path.
     */
    fun hideBanner() {
        bannerView?.let { banner ->
            (banner.parent as? ViewGroup)?.removeView(banner)
            AdLogger.logWithLevel(
                AdLogger.LogTag.BANNER,
                AdLogger.Provider.Yandex,
                "📥 Banner hidden (not destroyed)"
            )
        } ?: AdLogger.logWithLevel(
            AdLogger.LogTag.BANNER,
            AdLogger.Provider.Yandex,
            "⚠️ No banner to hide"
        )
    }

    /**
     * Null data does nothing. Revenue defaults to 0 and is sent only when positive; for example
     * {"revenue":0.002,"currency":"USD","network":{"name":"N"}} tracks 0.002 USD from N. Malformed
     * JSON is caught and logged, never thrown.
     */
    private fun trackRevenue(data: ImpressionData?) {
        try {
            data?.let {
                val impressionJson = JSONObject(it.rawData)
                val revenue = impressionJson.optDouble("revenue", .0)
                val currency = impressionJson.optString("currency", "")
                val networkName = impressionJson.optJSONObject("network")?.optString("name").orEmpty()

                if (revenue > .0) {
                    // Revenue and currency go to Adjust as a single-entry map keyed by the revenue
                    // value.
                    adjustService.trackAdRevenue("publisher_sdk", networkName, mapOf(revenue to currency))
                    AdLogger.logWithLevel(
                        AdLogger.LogTag.BANNER,
                        AdLogger.Provider.Yandex,
                        "💰 Revenue: $revenue $currency from $networkName"
                    )
                }
            }
        } catch (e: Exception) {
            AdLogger.logWithError(
                AdLogger.LogTag.BANNER,
                AdLogger.Provider.Yandex,
                message = "Failed to parse revenue",
                e = e
            )
        }
    }
}

package ads2

import activity.ActivityProvider
import app.adjust.AdjustService
import ads.core.AdEventReporter
import ads.core.AdFormat
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.logging.AdLogger
import app.logging.AdLogger.Provider
import app.logging.AdLogger.LogTag as Tag
import app.util.TimeUtil
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * Yandex OpenApp менеджер — работает строго через Application Context:
 * - прямой запуск через ActivityProvider
 * - TTL на кэшированный объект
 * - подробное логирование и аналитика
 */
class OpenAppAdManager(
    private val activityProvider: ActivityProvider,
    private val appContext: Context,
    private val adjustService: AdjustService,
) {

    /**
     * TTL caps how long a loaded ad counts as usable: 4 * 60 * 60 * 1000 = 14,400,000 ms. An ad
     * loaded at loadedAt = 1,000 stays available while currentTimeMillis is below 14,401,000.
     */
    companion object {
        // 4 hours in milliseconds
        private const val TTL = 4 * 60 * 60 * 1000L
    }

    /**
     * The cached ad is shared by loadAd, showAd and the listeners. It is set only on a successful
     * load. It is cleared on load failure, dismissal, show failure, a thrown show, or by
     * resetNotReady.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Guards loadAd against overlapping requests. It is raised before the loader starts and
     * lowered only in the two load callbacks, so a load whose callbacks never arrive keeps later
     * calls returning false.
     */
    private var loading = false
    /**
     * True while a show is considered in progress; showAd refuses to start another show while it
     * is set.
     */
    private var showing = false
    /**
     * Wall-clock time of the last successful load, compared against TTL by isAdAvailable. It is
     * not reset when the ad is cleared, so availability also depends on appOpenAd being non-null.
     */
    private var loadedAt = 0L
    /**
     * Replaced on every loadAd call that gets past both guards, so it holds the loader of the
     * latest request.
     */
    private var appOpenAdLoader: AppOpenAdLoader? = null

    // ===================== LISTENERS =====================
    /**
     * Создаёт слушатель событий AppOpen-рекламы.
     */
    private fun createEventListener(
        openAppKey: String,
    ): AppOpenAdEventListener =
        object : AppOpenAdEventListener {
            // This listener is attached when a load succeeds and stays until showAd swaps in its
            // own. Its callbacks log, keep showing in step and pass impressions to trackRevenue.
            override fun onAdShown() {
                showing = true
                AdLogger.logWithLevel(Tag.OPEN_APP, Provider.Yandex, "\uD83C\uDFAC Shown [$openAppKey]")
            }

            override fun onAdClicked() {
                AdLogger.logWithLevel(Tag.OPEN_APP, Provider.Yandex, "\uD83D\uDDB1 Clicked [$openAppKey]")
            }

            override fun onAdDismissed() {
                showing = false
                AdLogger.logReport(Tag.OPEN_APP, "Ad Dismissed", openAppKey, "\u2705", provider = Provider.Yandex, message = "Closed by user")
            }

            override fun onAdFailedToShow(adError: AdError) {
                showing = false
                AdLogger.logReport(Tag.OPEN_APP, "Show Failed", openAppKey, "\u274C", provider = Provider.Yandex, message = adError.description)
            }

            override fun onAdImpression(impressionData: ImpressionData?) {
                AdLogger.logWithLevel(Tag.OPEN_APP, Provider.Yandex, "\uD83D\uDCFA Impression recorded [$openAppKey]")
                trackRevenue(impressionData)
            }
        }

    /**
     * An activity qualifies only when it is at least RESUMED and not finishing, destroyed or being
     * recreated for a configuration change. showAd checks this once before attaching its listener
     * and again right before calling show.
     */
    private fun isActivityReady(activity: AppCompatActivity): Boolean {
        return activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                !activity.isFinishing && !activity.isDestroyed && !activity.isChangingConfigurations
    }

    /**
     * Common exit for showAd when it cannot show: it drops the cached ad, clears showing, logs the
     * reason with the elapsed time and resumes the caller with false. This includes the "already
     * showing" path, so the cached ad is discarded there as well.
     */
    private fun resetNotReady(
        key: String,
        startedAt: Long,
        cont: CancellableContinuation<Boolean>,
        reason: String,
    ) {
        appOpenAd = null
        showing = false
        AdLogger.logReport(
            Tag.OPEN_APP, "Not Ready", key, "\u274C", provider = Provider.Yandex,
            message = "$reason \u2022 time=${TimeUtil.formatDuration(TimeUtil.now() - startedAt)}"
        )
        // The isActive check keeps a cancelled or already resumed continuation from being resumed
        // again.
        if (cont.isActive) cont.resume(false)
    }

    // ===================== REVENUE TRACKING =====================
    private fun trackRevenue(impressionData: ImpressionData?) {
        // A payload that is not valid JSON is caught here and logged, instead of being thrown out
        // of the impression callback.
        try {
            impressionData?.let {
                // A missing "revenue" gives 0.0, a missing "currency" gives an empty string, and a
                // missing network object or name gives an empty network.
                val data = JSONObject(it.rawData)
                val value = data.optDouble("revenue", 0.0)
                val currency = data.optString("currency", "")
                val network = data.optJSONObject("network")?.optString("name").orEmpty()

                // Only positive revenue is reported. For example,
                // {"revenue":0.002,"currency":"USD"} sends a one-entry map of 0.002 to "USD",
                // while an absent or zero revenue sends nothing.
                if (value > 0) {
                    adjustService.trackAdRevenue("publisher_sdk", network, mapOf(value to currency))
                    AdLogger.logWithLevel(Tag.OPEN_APP, Provider.Yandex, "\uD83D\uDCB0 Revenue: $value $currency from $network")
                }
            }
        } catch (e: Exception) {
            AdLogger.logWithError(Tag.OPEN_APP, Provider.Yandex, message = "Failed to parse revenue", e = e)
        }
    }

    // ===================== PUBLIC API =====================

    fun isAdAvailable(): Boolean =
        (appOpenAd != null && System.currentTimeMillis() - loadedAt < TTL)
            .also { AdLogger.logWithLevel(Tag.OPEN_APP, Provider.Yandex, "Ad available = $it") }

    /**
     * Results go through onResult: false at once if a load is running, true at once if a fresh ad
     * is cached, and otherwise the SDK callback delivers the load outcome later.
     */
    fun loadAd(
        openAppKey: String,
        onResult: (Boolean) -> Unit,
    ) {
        val start = TimeUtil.now()
        if (loading) {
            AdLogger.logReport(
                Tag.OPEN_APP,
                "Load Skipped",
                openAppKey,
                "\u23F3",
                provider = Provider.Yandex,
                message = "already loading \u2022 time=${TimeUtil.formatDuration(TimeUtil.now() - start)}"
            )
            onResult(false)
            return
        }
        // A cached ad younger than TTL short-circuits with true and makes no request. An expired
        // ad falls through and is replaced or cleared by this load's callback.
        if (isAdAvailable()) {
            AdLogger.logReport(
                Tag.OPEN_APP,
                "Load Skipped",
                openAppKey,
                "\u267B\uFE0F",
                provider = Provider.Yandex,
                message = "cached & fresh \u2022 time=${TimeUtil.formatDuration(TimeUtil.now() - start)}"
            )
            onResult(true)
            return
        }

        // Raised before the request is issued so a second call made while this one is pending hits
        // the guard above.
        loading = true

        // Создаем loader заново
        appOpenAdLoader = AppOpenAdLoader(appContext)

        // Each load creates a new loader and listener, so callbacks capture this call's key, start
        // time and onResult.
        val config = AdRequestConfiguration.Builder(openAppKey).build()
        // The listener is attached before loadAd is issued, so this request's callbacks reach it.
        appOpenAdLoader?.setAdLoadListener(
            object : AppOpenAdLoadListener {
                // The ad is cached with its load time, the guard is released and an event listener
                // is attached before onResult(true). The ad therefore already has a listener if
                // the caller shows it right away.
                override fun onAdLoaded(openAppAd: AppOpenAd) {
                    appOpenAd = openAppAd
                    loadedAt = System.currentTimeMillis()
                    loading = false
                    openAppAd.setAdEventListener(createEventListener(openAppKey))
                    AdLogger.logReport(
                        Tag.OPEN_APP, "Load Success", openAppKey, "\u2705 Loaded",
                        openAppAd.info.data,
                        Provider.Yandex,
                        message = "load time=${TimeUtil.formatDuration(TimeUtil.now() - start)}",
                    )
                    AdEventReporter.reportLoaded(AdFormat.OPEN_APP, openAppKey)
                    onResult(true)
                }

                // A failed load also drops any previously cached ad, such as an expired one that
                // prompted this load.
                override fun onAdFailedToLoad(adError: AdRequestError) {
                    appOpenAd = null
                    loading = false
                    AdLogger.logReport(
                        Tag.OPEN_APP, "Load Failed", openAppKey, "\u274C Failed",
                        provider = Provider.Yandex,
                        message = adError.description + " \u2022 load time=" + TimeUtil.formatDuration(TimeUtil.now() - start)
                    )
                    onResult(false)
                }
            }
        )

        appOpenAdLoader?.loadAd(config)
    }

    /**
     * Suspends until the show ends. It returns true only after a dismissal. It returns false when
     * no fresh ad is cached, no ready activity exists, a show is already marked as running, show
     * fails or ad.show throws.
     */
    suspend fun showAd(
        openAppKey: String
    ): Boolean = suspendCancellableCoroutine { cont ->
        val start = TimeUtil.now()
        // The ad is read once into a local, so the listener and the show call work on the same
        // object even if appOpenAd changes meanwhile.
        val ad = appOpenAd

        if (ad != null && isAdAvailable()) {
            val activity = activityProvider.current()

            if (activity != null && isActivityReady(activity)) {
                if (showing) {
                    resetNotReady(openAppKey, start, cont, "already showing")
                    return@suspendCancellableCoroutine
                }

                // finished lets only the first of dismissal or show failure resume the
                // continuation; later callbacks only detach the listener.
                val finished = AtomicBoolean(false)
                // shownAt stays 0 until onAdShown, so a dismissal without a shown event measures
                // its duration from start.
                var shownAt = AtomicLong(0L)

                // Cancellation is only logged. The ad and listener stay attached, and the isActive
                // checks stop later callbacks from resuming the cancelled continuation.
                cont.invokeOnCancellation { AdLogger.logWithLevel(Tag.OPEN_APP, Provider.Yandex, "\u26A0\uFE0F show() cancelled") }

                val listener = object : AppOpenAdEventListener {
                    override fun onAdShown() {
                        showing = true
                        val now = TimeUtil.now()
                        shownAt.set(now)
                        AdLogger.logReport(
                            Tag.OPEN_APP, "Shown", openAppKey, "\uD83C\uDFAC",
                            provider = Provider.Yandex,
                            message = "started after ${TimeUtil.formatDuration(now - start)}"
                        )
                        AdEventReporter.reportShown(AdFormat.OPEN_APP, openAppKey)
                    }

                    override fun onAdClicked() {
                        AdLogger.logWithLevel(Tag.OPEN_APP, Provider.Yandex, "\uD83D\uDDB1 Clicked")
                    }

                    override fun onAdDismissed() {
                        if (finished.compareAndSet(false, true)) {
                            appOpenAd = null
                            showing = false
                            // Example: start = 1,000, shownAt = 1,400 and dismissal at 6,400 give
                            // a duration of 5,000. With shownAt still 0, the duration would be
                            // 5,400.
                            val shownTime = shownAt.get().takeIf { it > 0 } ?: start
                            val duration = TimeUtil.now() - shownTime
                            AdLogger.logReport(
                                Tag.OPEN_APP, "Ad Dismissed", openAppKey, "\u2705", provider = Provider.Yandex,
                                message = "shown for ${TimeUtil.formatDuration(duration)}"
                            )
                            if (cont.isActive) cont.resume(true)
                        }
                        // Detached outside the compareAndSet, so the ad drops this listener even
                        // when the callback arrives after the show already finished.
                        ad.setAdEventListener(null)
                    }

                    override fun onAdFailedToShow(adError: AdError) {
                        if (finished.compareAndSet(false, true)) {
                            appOpenAd = null
                            showing = false
                            AdLogger.logReport(
                                Tag.OPEN_APP, "Show Failed", openAppKey, "\u274C", provider = Provider.Yandex,
                                message = adError.description + " \u2022 time=" + TimeUtil.formatDuration(TimeUtil.now() - start)
                            )
                            if (cont.isActive) cont.resume(false)
                        }
                        ad.setAdEventListener(null)
                    }

                    override fun onAdImpression(impressionData: ImpressionData?) {
                        AdLogger.logWithLevel(Tag.OPEN_APP, Provider.Yandex, "\uD83D\uDCFA Impression")
                        trackRevenue(impressionData)
                    }
                }

                // The listener is attached before the final readiness check and the show, so
                // callbacks fired during ad.show reach it.
                ad.setAdEventListener(listener)

                // The activity can leave RESUMED between the first check and here. In that case
                // the listener is detached again and the caller gets false.
                if (!isActivityReady(activity)) {
                    ad.setAdEventListener(null)
                    resetNotReady(openAppKey, start, cont, "activity not RESUMED anymore")
                    return@suspendCancellableCoroutine
                }

                // showing is raised before show, so an overlapping showAd call sees a show in
                // progress; onAdShown sets it again.
                try {
                    showing = true
                    ad.show(activity)
                } catch (e: Exception) {
                    // A thrown show gets the same cleanup as onAdFailedToShow, without touching
                    // finished.
                    ad.setAdEventListener(null)
                    appOpenAd = null
                    showing = false
                    AdLogger.logReport(
                        Tag.OPEN_APP, "Exception", openAppKey, "\u274C", provider = Provider.Yandex,
                        message = (e.localizedMessage ?: "Unknown error") + " \u2022 time=" + TimeUtil.formatDuration(TimeUtil.now() - start)
                    )
                    if (cont.isActive) cont.resume(false)
                }
            } else {
                resetNotReady(
                    openAppKey, start, cont,
                    "activity=${activity != null}, lifecycle=${activity?.lifecycle?.currentState}, " +
                            "finishing=${activity?.isFinishing}, destroyed=${activity?.isDestroyed}, " +
                            "changing=${activity?.isChangingConfigurations}"
                )
            }
        } else {
            // Without a fresh ad, this branch resumes false and starts no load itself; the cached
            // field is left unchanged.
            AdLogger.logReport(
                Tag.OPEN_APP, "Show Attempt", openAppKey, "\u26D4\uFE0F Not available",
                provider = Provider.Yandex,
                message = "reloading \u2022 time=${TimeUtil.formatDuration(TimeUtil.now() - start)}"
            )
            if (cont.isActive) cont.resume(false)
        }
    }
}

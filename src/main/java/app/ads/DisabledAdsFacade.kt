/*
 * Implements AdController with the ads2 helper classes, none of which takes a consent manager, so
 * SDK start-up here has no consent step. Banner, interstitial and app-open calls forward to their
 * helpers, which again share one AdjustService. The event stream comes from the banner
 * controller's load state only.
 */
package app.ads

import activity.ActivityProvider
import ads.core.AdController
import ads.core.LoadResult
import ads2.AdsInitializer
import ads2.BannerAdController
import ads2.InterstitialAdManager
import ads2.OpenAppAdManager
import app.adjust.AdjustService
import android.content.Context
import android.view.ViewGroup
import kotlinx.coroutines.flow.Flow

/**
 * Same AdController contract as AdsFacade, but showRewarded, loadRewarded and isRewardedLoaded
 * always answer false without touching any helper.
 */
@Suppress("TooManyFunctions")
class DisabledAdsFacade(
    activityProvider: ActivityProvider,
    appContext: Context,
    adjustService: AdjustService,
) : AdController {
    /**
     * Built from the context alone; it handles both SDK start-up and AppMetrica initialization.
     */
    private val adsInitializer = AdsInitializer(appContext)
    private val bannerAds =
        BannerAdController(adjustService)
    private val interstitialAds =
        InterstitialAdManager(activityProvider, appContext, adjustService)
    private val openAppAds =
        OpenAppAdManager(activityProvider, appContext, adjustService)

    /**
     * ipAddress is ignored, and the result is whatever initializeMobileAds returns.
     */
    override suspend fun initializeSdk(ipAddress: String): Any = adsInitializer.initializeMobileAds()

    override suspend fun renderBanner(
        container: ViewGroup,
        width: Int,
        height: Int,
        adUnitId: String,
    ) {
        bannerAds.showBanner(container, width, height, adUnitId)
    }

    override suspend fun showInterstitial(
        adUnitId: String,
        placement: String,
        freeServerName: String,
    ): Any = interstitialAds.showAd(adUnitId, placement, freeServerName)

    override suspend fun showRewarded(
        adUnitId: String,
        placement: String,
    ): Boolean = false

    override suspend fun showOpenAppAd(adUnitId: String): Any = openAppAds.showAd(adUnitId)

    override suspend fun isOpenAppAdAvailable(): Boolean = openAppAds.isAdAvailable()

    /**
     * As in AdsFacade, only the banner is hidden; no other helper is released.
     */
    override fun destroy() {
        bannerAds.hideBanner()
    }

    override fun initAppMetrica(apiKey: String) {
        // Unlike AdsFacade, where this call is empty, the key is forwarded to the initializer.
        adsInitializer.initAppMetrica(apiKey)
    }

    override suspend fun loadRewarded(adUnitId: String): Boolean = false

    override fun getEvents(): Flow<LoadResult?> = bannerAds.loadStateFlow

    /**
     * Unlike in AdsFacade, adUnitId is forwarded to the interstitial manager.
     */
    override fun isInterstitialLoaded(adUnitId: String): Boolean = interstitialAds.isLoaded(adUnitId)

    override suspend fun loadInterstitial(key: String): Boolean = interstitialAds.load(key)

    override fun isRewardedLoaded() = false

    @Suppress("TooGenericExceptionCaught")
    override fun loadOpenAppAd(
        adUnitId: String,
        onResult: (Boolean) -> Unit,
    ) {
        // onResult is handed to OpenAppAdManager.loadAd unchanged, so when and on which thread it
        // runs is up to that manager.
        openAppAds.loadAd(adUnitId, onResult)
    }
}

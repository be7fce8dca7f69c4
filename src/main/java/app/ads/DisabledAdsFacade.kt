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
 * Same AdController contract as AdsFacade, but loadAdWithData, requestAd and isAvailable always
 * answer false without touching any helper.
 */
@Suppress("TooManyFunctions")
class DisabledAdsFacade(
    activityProvider: ActivityProvider,
    appContext: Context,
    adjustService: AdjustService,
) : AdController {
    private val consentStore = AdsInitializer(appContext)
    private val adjustAds =
        BannerAdController(adjustService)
    private val interstitialAds =
        InterstitialAdManager(activityProvider, appContext, adjustService)
    private val bannerAds =
        OpenAppAdManager(activityProvider, appContext, adjustService)

    /**
     * key is ignored, and the result is whatever initializeMobileAds returns.
     */
    override suspend fun loadAdForKey(key: String): Any = consentStore.initializeMobileAds()

    override suspend fun renderBanner(
        container: ViewGroup,
        containerId: Int,
        layoutResId: Int,
        insetHorizontally: String,
    ) {
        adjustAds.showBanner(container, containerId, layoutResId, insetHorizontally)
    }

    override suspend fun showAd(
        adView: String,
        background: String,
        title: String,
    ): Any = interstitialAds.showAd(adView, background, title)

    override suspend fun loadAdWithData(
        spec: String,
        title: String,
    ): Boolean = false

    override suspend fun fetchAd(textValue: String): Any = bannerAds.showAd(textValue)

    override suspend fun initialize(): Boolean = bannerAds.isAdAvailable()

    override fun destroy() {
        adjustAds.hideBanner()
    }

    override fun clearAd(apiKey: String) {
        // Unlike in AdsFacade, apiKey is used here and passed to initAppMetrica.
        consentStore.initAppMetrica(apiKey)
    }

    override suspend fun requestAd(data: String): Boolean = false

    /**
     * Events come from getLoadStateFlow, not from getStateFlow as in AdsFacade.
     */
    override fun getEvents(): Flow<LoadResult?> = adjustAds.loadStateFlow

    /**
     * Unlike in AdsFacade, key is forwarded to the interstitial manager.
     */
    override fun isLoaded(key: String): Boolean = interstitialAds.isLoaded(key)

    override suspend fun loadInterstitial(key: String): Boolean = interstitialAds.load(key)

    override fun isAvailable() = false

    @Suppress("TooGenericExceptionCaught")
    override fun setListener(
        openAppKey: String,
        lambda: (Boolean) -> Unit,
    ) {
        bannerAds.loadAd(openAppKey, lambda)
    }
}

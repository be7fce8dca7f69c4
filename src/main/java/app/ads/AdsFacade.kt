package app.ads

import activity.ActivityProvider
import ads.core.AdController
import ads.core.LoadResult
import app.adjust.AdjustService
import android.content.Context
import android.view.ViewGroup
import app.ads2.AppOpenManager
import app.ads2.BannerAdController
import app.ads2.InterstitialShower
import app.ads2.MobileAdsInitializer
import app.ads2.RewardedInterstitialLoader
import kotlinx.coroutines.flow.Flow

/**
 * Every AdController call is forwarded to one of five helpers built here. They are created once
 * per facade and share the same adjustService.
 */
@Suppress("TooManyFunctions")
class AdsFacade(
    activityProvider: ActivityProvider,
    appContext: Context,
    googleMobileAdsConsentManager: ConsentManager,
    adjustService: AdjustService,
) : AdController {
    private val consentAds: MobileAdsInitializer =
        MobileAdsInitializer(
            activityProvider,
            appContext,
            googleMobileAdsConsentManager,
        )
    private val adjustAds =
        BannerAdController(adjustService)
    private val interstitialAds =
        InterstitialShower(activityProvider, appContext, adjustService)
    private val rewardedAds =
        AppOpenManager(activityProvider, appContext, adjustService)

    private val bannerAds =
        RewardedInterstitialLoader(
            activityProvider,
            appContext,
            adjustService,
        )

    /**
     * Loading goes through MobileAdsInitializer, which holds the ConsentManager passed to this
     * facade.
     */
    override suspend fun loadAdForKey(key: String): Any = consentAds.initialize(key)

    override suspend fun renderBanner(
        container: ViewGroup,
        containerId: Int,
        layoutResId: Int,
        insetHorizontally: String,
    ) {
        adjustAds.loadBanner(container, containerId, layoutResId, insetHorizontally)
    }

    override suspend fun showAd(
        adView: String,
        background: String,
        title: String,
    ): Any = interstitialAds.show(adView, background, title)

    override suspend fun loadAdWithData(
        spec: String,
        title: String,
    ): Boolean = bannerAds.show(spec, title)

    override suspend fun fetchAd(textValue: String): Any = rewardedAds.showAd(textValue)

    override suspend fun initialize(): Boolean = rewardedAds.isAdAvailable()

    override fun destroy() {
        // Only the banner is hidden, and the other helpers are not touched.
        adjustAds.hideBanner()
    }

    /**
     * apiKey is ignored, and this implementation does nothing here.
     */
    override fun clearAd(apiKey: String) {
    }

    override suspend fun requestAd(data: String): Boolean = bannerAds.load(data)

    override fun getEvents(): Flow<LoadResult?> = adjustAds.stateFlow

    /**
     * key is ignored, so only InterstitialShower's own loaded state is reported.
     */
    override fun isLoaded(key: String): Boolean = interstitialAds.isAdLoaded()

    override suspend fun loadInterstitial(key: String): Boolean = interstitialAds.load(key)

    override fun isAvailable(): Boolean = bannerAds.isLoaded()

    @Suppress("TooGenericExceptionCaught")
    override fun setListener(
        openAppKey: String,
        lambda: (Boolean) -> Unit,
    ) {
        // lambda goes to AppOpenManager.loadAd unchanged.
        rewardedAds.loadAd(openAppKey, lambda)
    }
}

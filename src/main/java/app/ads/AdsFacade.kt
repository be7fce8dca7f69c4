/*
 * Implements AdController by forwarding each call to one of five helpers created in the
 * constructor: a consent-aware SDK initializer and separate banner, interstitial, app-open and
 * rewarded helpers. Every helper except the initializer shares the same AdjustService. No call
 * adds logic of its own, and arguments and results pass through unchanged, so each helper's
 * behaviour is this class's behaviour.
 */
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

@Suppress("TooManyFunctions")
class AdsFacade(
    activityProvider: ActivityProvider,
    appContext: Context,
    googleMobileAdsConsentManager: ConsentManager,
    adjustService: AdjustService,
) : AdController {
    /**
     * Only this helper receives the ConsentManager; the ad-format helpers are built without it.
     */
    private val consentAds: MobileAdsInitializer =
        MobileAdsInitializer(
            activityProvider,
            appContext,
            googleMobileAdsConsentManager,
        )
    private val bannerAds =
        BannerAdController(adjustService)
    private val interstitialAds =
        InterstitialShower(activityProvider, appContext, adjustService)
    private val openAppAds =
        AppOpenManager(activityProvider, appContext, adjustService)

    private val rewardedAds =
        RewardedInterstitialLoader(
            activityProvider,
            appContext,
            adjustService,
        )

    /**
     * The ipAddress is forwarded as is, and the untyped result is whatever the initializer
     * returns.
     */
    override suspend fun initializeSdk(ipAddress: String): Any = consentAds.initialize(ipAddress)

    override suspend fun renderBanner(
        container: ViewGroup,
        width: Int,
        height: Int,
        adUnitId: String,
    ) {
        bannerAds.loadBanner(container, width, height, adUnitId)
    }

    override suspend fun showInterstitial(
        adUnitId: String,
        placement: String,
        freeServerName: String,
    ): Any = interstitialAds.show(adUnitId, placement, freeServerName)

    override suspend fun showRewarded(
        adUnitId: String,
        placement: String,
    ): Boolean = rewardedAds.show(adUnitId, placement)

    /**
     * Loading, availability checks and showing of app-open ads all use this one AppOpenManager, so
     * they share its state.
     */
    override suspend fun showOpenAppAd(adUnitId: String): Any = openAppAds.showAd(adUnitId)

    override suspend fun isOpenAppAdAvailable(): Boolean = openAppAds.isAdAvailable()

    /**
     * Only the banner is hidden; the interstitial, rewarded and app-open helpers are left as they
     * are.
     */
    override fun destroy() {
        bannerAds.hideBanner()
    }

    override fun initAppMetrica(apiKey: String) {
    }

    override suspend fun loadRewarded(adUnitId: String): Boolean = rewardedAds.load(adUnitId)

    /**
     * The event stream carries banner load results only; the other formats report through their
     * own return values.
     */
    override fun getEvents(): Flow<LoadResult?> = bannerAds.stateFlow

    /**
     * adUnitId is ignored, so only InterstitialShower's own loaded state is reported.
     */
    override fun isInterstitialLoaded(adUnitId: String): Boolean = interstitialAds.isAdLoaded()

    override suspend fun loadInterstitial(key: String): Boolean = interstitialAds.load(key)

    override fun isRewardedLoaded(): Boolean = rewardedAds.isLoaded()

    @Suppress("TooGenericExceptionCaught")
    override fun loadOpenAppAd(
        adUnitId: String,
        onResult: (Boolean) -> Unit,
    ) {
        // onResult goes to AppOpenManager.loadAd unchanged.
        openAppAds.loadAd(adUnitId, onResult)
    }
}

package ads

import ads.core.AdController
import ads.core.RewardedInterstitialController
import app.config2.RemoteConfig

/**
 * The rewarded interstitial on the chosen network's ad controller, under the unit id of remote
 * config. The controller's requestAd loads it and loadAdWithData shows it; isAvailable tells
 * whether one is loaded.
 */
class AdvertisementFeature(
    private val adController: AdController,
    private val globalConfig: RemoteConfig,
) : RewardedInterstitialController {

    override fun isReady(): Boolean = adController.isAvailable()

    override suspend fun loadRewarded(): Boolean =
        adController.requestAd(globalConfig.advertGoogleRewardedInterstitialId)

    override suspend fun showRewarded(): Boolean =
        adController.loadAdWithData(globalConfig.advertGoogleRewardedInterstitialId, PLACEMENT)

    private companion object {
        const val PLACEMENT = "continue_free"
    }
}

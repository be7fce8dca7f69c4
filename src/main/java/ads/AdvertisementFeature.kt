package ads

import ads.core.AdController
import ads.core.RewardedInterstitialController
import app.config2.RemoteConfig

/**
 * The rewarded interstitial on the chosen network's ad controller, under the unit id of remote
 * config. The controller's loadRewarded loads it and showRewarded shows it; isRewardedLoaded tells
 * whether one is loaded.
 */
class AdvertisementFeature(
    private val adController: AdController,
    private val globalConfig: RemoteConfig,
) : RewardedInterstitialController {

    override fun isReady(): Boolean = adController.isRewardedLoaded()

    override suspend fun loadRewarded(): Boolean =
        adController.loadRewarded(globalConfig.advertGoogleRewardedInterstitialId)

    override suspend fun showRewarded(): Boolean =
        adController.showRewarded(globalConfig.advertGoogleRewardedInterstitialId, PLACEMENT)

    private companion object {
        const val PLACEMENT = "continue_free"
    }
}

/*
 * Decides whether a rewarded interstitial may be shown by combining the account's premium status,
 * the VPN connection state, ad readiness and a stored skip flag.
 */
package ads.core

import app.webdata.AccountFeature
import storage.PreferencesStorage
import vpnfeatures.VpnFeature
import kotlinx.coroutines.flow.first
import model2.AppStatus

class RewardedInterstitialGate(
    private val accountFeature: AccountFeature,
    private val vpnFeature: VpnFeature,
    private val advertisementFeature: RewardedInterstitialController,
    private val preferencesStorage: PreferencesStorage
) {

    /**
     * runCatching catches any exception from these lookups and returns it as a failed Result
     * instead of throwing.
     */
    suspend fun canShowRewardedInterstitial(rewardedEnabled: Boolean, skipVpnCheck: Boolean = false): Result<Boolean> = runCatching {
        val currentAccount = accountFeature.getAccount().first()
        // A null account counts as non-premium.
        val hasPremium = currentAccount != null && currentAccount.hasActivePremium()

        val vpnState = vpnFeature.state.first()
        // When skipVpnCheck is true, any VPN state passes.
        val isConnected = (vpnState is AppStatus.Connected) || skipVpnCheck

        val isRewardedInterstitialAvailable = advertisementFeature.isReady()
        val rewardedInterstitialSkipped = preferencesStorage.getBoolean("rewarded_interstitial_skipped")

        // All five conditions must hold to return true.
        rewardedEnabled && (!hasPremium) && isConnected && isRewardedInterstitialAvailable && !rewardedInterstitialSkipped
    }

}

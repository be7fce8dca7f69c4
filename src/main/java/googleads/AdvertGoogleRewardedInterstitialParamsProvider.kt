/*
 * Gives the Google rewarded interstitial key by reading the preferences string under
 * KEY_GOOGLE_REWARDED_INTERSTITIAL_KEY, with Encryptor's built-in key as the default.
 */
package googleads

import com.brivofen.globalconfig.utils.Encryptor
import storage.PreferencesStorage

class AdvertGoogleRewardedInterstitialParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {

    fun getGoogleRewardedInterstitialKey(): String {
        return preferencesStorage.getString(KEY_GOOGLE_REWARDED_INTERSTITIAL_KEY, Encryptor.fetchGoogleRewardedInterstitialKey())
    }

    /**
     * Skips preferences and always returns Encryptor's built-in rewarded interstitial key.
     */
    fun getDefaultGoogleRewardedInterstitialKey(): String {
        return Encryptor.fetchGoogleRewardedInterstitialKey()
    }

    companion object {
        private const val KEY_GOOGLE_REWARDED_INTERSTITIAL_KEY = "AdvertRewardedInterstitialParamsProvider.KEY_GOOGLE_REWARDED_INTERSTITIAL_KEY"
    }
}

/*
 * Gives Google interstitial key A by reading the preferences string under
 * KEY_GOOGLE_INTERSTITIAL_KEY_A, with Encryptor's built-in key A as the default.
 */
package googleads

import com.brivofen.globalconfig.utils.Encryptor
import storage.PreferencesStorage

class AdvertGoogleInterstitialParamsProviderA(
    private val preferencesStorage: PreferencesStorage
) {

    fun getGoogleInterstitialKeyA(): String {
        return preferencesStorage.getString(KEY_GOOGLE_INTERSTITIAL_KEY_A, Encryptor.fetchGoogleInterstitialKeyA())
    }

    fun getDefaultGoogleInterstitialKeyA(): String {
        return Encryptor.fetchGoogleInterstitialKeyA()
    }

    companion object {
        /**
         * A saved value is found by this exact string, so changing it loses that value.
         */
        private const val KEY_GOOGLE_INTERSTITIAL_KEY_A = "AdvertInterstitialParamsProvider.KEY_GOOGLE_INTERSTITIAL_KEY_A"
    }
}

/*
 * Gives Google interstitial key B by reading the preferences string under
 * KEY_GOOGLE_INTERSTITIAL_KEY_B, with Encryptor's built-in key B as the default.
 */
package googleads

import com.brivofen.globalconfig.utils.Encryptor
import storage.PreferencesStorage

class AdvertGoogleInterstitialParamsProviderB(
    private val preferencesStorage: PreferencesStorage
) {

    fun getGoogleInterstitialKeyB(): String {
        return preferencesStorage.getString(KEY_GOOGLE_INTERSTITIAL_KEY_B, Encryptor.fetchGoogleInterstitialKeyB())
    }

    fun getDefaultGoogleInterstitialKeyB(): String {
        return Encryptor.fetchGoogleInterstitialKeyB()
    }

    companion object {
        /**
         * A saved value is found by this exact string, so changing it loses that value.
         */
        private const val KEY_GOOGLE_INTERSTITIAL_KEY_B = "AdvertInterstitialParamsProvider.KEY_GOOGLE_INTERSTITIAL_KEY_B"
    }
}

/*
 * Supplies interstitial ad key B from preferences, with Encryptor's B key as the fallback;
 * getDefaultInterstitialKeyB returns the built-in key alone.
 */
package app.config.keys

import storage.PreferencesStorage
import com.brivofen.globalconfig.utils.Encryptor

class AdvertInterstitialParamsProviderB(
    private val preferencesStorage: PreferencesStorage
) {

    fun getInterstitialKeyB(): String {
        return preferencesStorage.getString(KEY_YANDEX_INTERSTITIAL_KEY_B, Encryptor.fetchYandexInterstitialKeyB())
    }

    fun getDefaultInterstitialKeyB(): String {
        return Encryptor.fetchYandexInterstitialKeyB()
    }

    companion object {
        /**
         * This name shares provider A's prefix, and only the _B suffix keeps the two stored keys
         * separate.
         */
        private const val KEY_YANDEX_INTERSTITIAL_KEY_B = "AdvertInterstitialParamsProvider.KEY_YANDEX_INTERSTITIAL_KEY_B"
    }
}

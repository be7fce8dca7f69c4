/*
 * Supplies interstitial ad key A from preferences, with Encryptor's A key as the fallback;
 * getDefaultInterstitialKey returns the built-in key alone.
 */
package app.config.keys

import storage.PreferencesStorage
import com.brivofen.globalconfig.utils.Encryptor

class AdvertInterstitialParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {

    fun getInterstitialKey(): String {
        return preferencesStorage.getString(KEY_YANDEX_INTERSTITIAL_KEY, Encryptor.fetchYandexInterstitialKeyA())
    }

    fun getDefaultInterstitialKey(): String {
        return Encryptor.fetchYandexInterstitialKeyA()
    }

    companion object {
        /**
         * The _A suffix keeps this stored entry apart from provider B's, which uses the same
         * prefix.
         */
        private const val KEY_YANDEX_INTERSTITIAL_KEY = "AdvertInterstitialParamsProvider.KEY_YANDEX_INTERSTITIAL_KEY_A"
    }
}

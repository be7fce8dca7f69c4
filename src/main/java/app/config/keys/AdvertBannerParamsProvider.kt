/*
 * Supplies the banner ad key from preferences, passing Encryptor's built-in key as the fallback;
 * getDefaultBannerKey returns that built-in key without reading preferences.
 */
package app.config.keys

import storage.PreferencesStorage
import com.brivofen.globalconfig.utils.Encryptor

class AdvertBannerParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {

    fun getBannerKey(): String {
        return preferencesStorage.getString(KEY_YANDEX_BANNER_KEY, Encryptor.fetchYandexBannerKey())
    }

    fun getDefaultBannerKey(): String {
        return Encryptor.fetchYandexBannerKey()
    }

    companion object {
        private const val KEY_YANDEX_BANNER_KEY = "AdvertBannerParamsProvider.KEY_YANDEX_BANNER_KEY"
    }
}

/*
 * Supplies the open-app ad key from preferences, passing Encryptor's built-in key as the fallback;
 * getDefaultOpenAppKey returns that built-in key without reading preferences.
 */
package app.config.keys

import storage.PreferencesStorage
import com.brivofen.globalconfig.utils.Encryptor

class AdvertOpenAppParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {

    fun getOpenAppKey(): String {
        return preferencesStorage.getString(KEY_YANDEX_OPEN_APP_KEY, Encryptor.fetchYandexOpenAppKey())
    }

    fun getDefaultOpenAppKey(): String {
        return Encryptor.fetchYandexOpenAppKey()
    }

    companion object {
        private const val KEY_YANDEX_OPEN_APP_KEY = "AdvertOpenAppParamsProvider.KEY_YANDEX_OPEN_APP_KEY"
    }
}

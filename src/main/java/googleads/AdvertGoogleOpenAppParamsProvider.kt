/*
 * Gives the Google app-open ad key, which controllersModule hands to AdsRouter when Yandex is not
 * chosen: the preferences string is read with Encryptor's built-in key as the default.
 */
package googleads

import com.brivofen.globalconfig.utils.Encryptor
import storage.PreferencesStorage

class AdvertGoogleOpenAppParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {

    fun getGoogleOpenAppKey(): String {
        return preferencesStorage.getString(KEY_GOOGLE_OPEN_APP_KEY, Encryptor.fetchGoogleOpenAppKey())
    }

    /**
     * Skips preferences and always returns Encryptor's built-in key.
     */
    fun getDefaultGoogleOpenAppKey(): String {
        return Encryptor.fetchGoogleOpenAppKey()
    }

    companion object {
        private const val KEY_GOOGLE_OPEN_APP_KEY = "AdvertOpenAppParamsProvider.KEY_GOOGLE_OPEN_APP_KEY"
    }
}

/*
 * Gives the Google banner ad key by reading the preferences string under KEY_GOOGLE_BANNER_KEY,
 * with Encryptor's built-in banner key as the default.
 */
package googleads

import com.brivofen.globalconfig.utils.Encryptor
import storage.PreferencesStorage

class AdvertGoogleBannerParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {

    fun getGoogleBannerKey(): String {
        return preferencesStorage.getString(KEY_GOOGLE_BANNER_KEY, Encryptor.fetchGoogleBannerKey())
    }

    /**
     * Skips preferences and always returns Encryptor's built-in key.
     */
    fun getDefaultGoogleBannerKey(): String {
        return Encryptor.fetchGoogleBannerKey()
    }

    companion object {
        private const val KEY_GOOGLE_BANNER_KEY = "AdvertBannerParamsProvider.KEY_GOOGLE_BANNER_KEY"
    }
}

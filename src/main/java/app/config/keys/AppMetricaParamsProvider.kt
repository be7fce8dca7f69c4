/*
 * Supplies the AppMetrica API key from preferences, passing Encryptor's built-in key as the
 * fallback; getDefaultApiKey returns that built-in key without reading preferences.
 */
package app.config.keys

import storage.PreferencesStorage
import com.brivofen.globalconfig.utils.Encryptor

class AppMetricaParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {

    fun getApiKey(): String {
        return preferencesStorage.getString(KEY_APP_METRICA_API_KEY, Encryptor.fetchYandexAppMetricaApiKey())
    }

    fun getDefaultApiKey(): String {
        return Encryptor.fetchYandexAppMetricaApiKey()
    }

    companion object {
        private const val KEY_APP_METRICA_API_KEY = "AppMetricaParamsProvider.KEY_APP_METRICA_API_KEY"
    }
}

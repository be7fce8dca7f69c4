package app.config.url

import storage.PreferencesStorage

/**
 * Gapi URL provider.
 *
 * Priority: [preferencesStorage] (key: KEY_URL) → [UrlDefaults.gapiUrl].
 */
class GapiUrlProvider(
    private val preferencesStorage: PreferencesStorage,
) {
    companion object {
        /**
         * The key is prefixed with the class name, so it does not clash with the other providers'
         * KEY_URL in shared storage.
         */
        private const val KEY_URL = "GapiUrlProvider.KEY_URL"
    }

    /** Stored URL, or the default one if not set. */
    fun getGapiUrl(): String = preferencesStorage.getString(KEY_URL, UrlDefaults.gapiUrl())

    /** Default URL. */
    fun getDefaultGapiUrl(): String = UrlDefaults.gapiUrl()
}

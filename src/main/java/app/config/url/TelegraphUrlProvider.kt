package app.config.url

import storage.PreferencesStorage

/**
 * Telegraph base URL provider.
 *
 * Priority: [preferencesStorage] (key: KEY_URL) → default URL.
 */
class TelegraphUrlProvider(
    private val preferencesStorage: PreferencesStorage,
) {
    companion object {
        private const val KEY_URL = "TelegraphUrlProvider.KEY_URL"
        /**
         * Both getters fall back to this constant, so they return the same value until a URL is
         * stored under KEY_URL.
         */
        private const val DEFAULT_URL = "https://api.telegra.ph"
    }

    /** Stored Telegraph URL, or the default one if not set. */
    fun getTelegraphUrl(): String =
        preferencesStorage.getString(KEY_URL, DEFAULT_URL)

    /** Default Telegraph URL. */
    fun getDefaultTelegraphUrl(): String = DEFAULT_URL
}

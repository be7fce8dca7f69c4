package connection

import storage.PreferencesStorage

/**
 * Session time a watched ad adds, in milliseconds; the debug panel may store its own.
 */
class AdsConnectionParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {
    fun getAdsConnectionTimeout(): Long =
        preferencesStorage.getLong(KEY_ADS_CONNECTION_DURATION, DEFAULT_ADS_CONNECTION_DURATION)

    fun getDefaultAdsConnectionTimeout(): Long = DEFAULT_ADS_CONNECTION_DURATION

    companion object {
        private const val KEY_ADS_CONNECTION_DURATION = "ConnectionParamsProvider.KEY_ADS_CONNECTION_DURATION"
        private const val DEFAULT_ADS_CONNECTION_DURATION = 30 * 60 * 1000L
    }
}

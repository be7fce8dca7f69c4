package cache

import storage.PreferencesStorage

/**
 * How long a fetched server list stays fresh, in milliseconds; the debug panel may store its own.
 */
class CacheParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {
    fun getCacheDuration(): Long = preferencesStorage.getLong(KEY_CACHE_DURATION, DEFAULT_CACHE_DURATION)

    fun getDefaultCacheDuration(): Long = DEFAULT_CACHE_DURATION

    companion object {
        private const val KEY_CACHE_DURATION = "CacheConfigProvider.KEY_CACHE_DURATION"
        private const val DEFAULT_CACHE_DURATION = 60 * 60 * 1000L
    }
}

package connection

import storage.PreferencesStorage

/**
 * Length of a free VPN session, in milliseconds; the debug panel may store its own.
 */
class FreeConnectionParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {
    fun getFreeConnectionTimeout(): Long =
        preferencesStorage.getLong(KEY_FREE_CONNECTION_DURATION, DEFAULT_FREE_CONNECTION_DURATION)

    fun getDefaultFreeConnectionTimeout(): Long = DEFAULT_FREE_CONNECTION_DURATION

    companion object {
        private const val KEY_FREE_CONNECTION_DURATION = "ConnectionParamsProvider.KEY_FREE_CONNECTION_DURATION"
        private const val DEFAULT_FREE_CONNECTION_DURATION = 30 * 60 * 1000L
    }
}

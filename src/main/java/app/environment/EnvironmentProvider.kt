/*
 * Reads the selected server environment from preferences, with a fixed default.
 */
package app.environment

import com.brivofen.globalconfig.build.AppEnvironment
import storage.PreferencesStorage

class EnvironmentProvider(
    private val preferencesStorage: PreferencesStorage,
) {
    /**
     * The server environment stored in preferences, PROD when nothing is stored.
     */
    fun getEnvironment(): AppEnvironment {
        // The stored string is converted by AppEnvironment.parse, so unknown values are handled
        // there.
        val storageValue: String = preferencesStorage.getString(KEY_ENVIRONMENT, default = "PROD")
        return AppEnvironment.parse(storageValue)
    }

    /**
     * Always PROD, whatever is stored.
     */
    fun getDefaultEnvironment(): AppEnvironment = AppEnvironment.PROD

    companion object {
        private const val KEY_ENVIRONMENT = "EnvironmentProvider.KEY_ENVIRONMENT"
    }
}

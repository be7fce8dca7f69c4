/*
 * Returns the route stored in preferences under its key, passing Encryptor's built-in route as the
 * default, while the default getter always reads Encryptor and ignores what is stored.
 */
package creepyconfig

import com.brivofen.globalconfig.utils.Encryptor
import storage.PreferencesStorage

/**
 * The connection-config route; the debug panel may store its own.
 */
class CreepyConnectionConfigProvider(
    private val preferencesStorage: PreferencesStorage
) {
    fun getCreepyConnectionConfig(): String =
        preferencesStorage.getString(KEY_CREEPY_CONNECTION_CONFIG, Encryptor.fetchCreepyConnectionConfig())

    fun getDefaultCreepyConnectionConfig(): String = Encryptor.fetchCreepyConnectionConfig()

    companion object {
        private const val KEY_CREEPY_CONNECTION_CONFIG = "CreepyConfigParams.KEY_CREEPY_CONNECTION_CONFIG"
    }
}

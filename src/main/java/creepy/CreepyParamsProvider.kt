package creepy

import com.brivofen.globalconfig.utils.Encryptor
import storage.PreferencesStorage

/**
 * The key the connection config is encrypted with (Base64); the debug panel may store its own.
 */
class CreepyParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {
    fun getCreepyUrl(): String = preferencesStorage.getString(KEY_CREEPY, Encryptor.fetchCreepyCKey())

    fun getDefaultCreepyUrl(): String = Encryptor.fetchCreepyCKey()

    companion object {
        private const val KEY_CREEPY = "CreepyConfigParams.KEY_CREEPY"
    }
}

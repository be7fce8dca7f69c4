/*
 * A contract for the user's named connection profiles, with helpers that add, strip, read or
 * detect credentials in a config string.
 */
package connection

import connectionconfig.ConnectionConfig
import kotlinx.coroutines.flow.Flow

/**
 * The user's named connection profiles and the credentials block of their configs.
 */
interface ConnectionConfigRepository {
    suspend fun createProfile(name: String): ConnectionConfig

    suspend fun saveProfile(profile: ConnectionConfig)

    fun observeProfiles(): Flow<List<ConnectionConfig>?>

    fun observeProfile(id: String): Flow<ConnectionConfig?>

    /**
     * Profiles are deleted by a Long id but observed by a String id, so callers convert between
     * the two.
     */
    suspend fun deleteProfile(id: Long)

    fun appendCredentials(config: String, username: String, password: String): String

    fun stripCredentials(config: String): String

    fun parseCredentials(config: String): Pair<String, String>?

    suspend fun removeKey(name: String)

    suspend fun makeUniqueName(proposedName: String): String

    suspend fun hasAuthUserPass(newConfig: String): Boolean
}

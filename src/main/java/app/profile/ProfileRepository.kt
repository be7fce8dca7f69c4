/*
 * Implements ConnectionConfigRepository by storing configs through the interactor and storing keys
 * through KeyStorage. It embeds credentials in config text behind a marker line. It also numbers
 * duplicate names as "name (n)" from the currently stored list.
 */
package app.profile

import connectionconfig.ConnectionConfig
import connection.ConnectionConfigRepository
import connectionconfig.ConnectionConfigRepository as Interactor
import domain.KeyConfigInteractor
import dns.KeyStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import parsing.Parser

class ProfileRepository(
    private val interactor: Interactor,
    private val parser: Parser,
    private val keyStorage: KeyStorage,
    private val keyConfigInteractor: KeyConfigInteractor,
) : ConnectionConfigRepository {

    /**
     * Builds an in-memory config with a null id and empty config text; nothing is stored until
     * saveProfile is called.
     */
    override suspend fun createProfile(name: String): ConnectionConfig {
        return ConnectionConfig(
            null, "", name, true, false
        )
    }

    override suspend fun saveProfile(profile: ConnectionConfig) {
        return interactor.save(profile)
    }

    override fun observeProfiles(): Flow<List<ConnectionConfig>?> {
        return interactor.all()
    }

    override fun observeProfile(id: String): Flow<ConnectionConfig?> {
        return interactor.getConfigById(id)
    }

    override suspend fun deleteProfile(id: Long) {
        interactor.delete(id)
    }

    override fun appendCredentials(
        config: String,
        username: String,
        password: String
    ): String {
        // The marker text must match what stripCredentials and parseCredentials search for, or the
        // credentials cannot be found again.
        return "$config\n-----CUSTOM USERNAME PASSWORD-----\n$username\n$password"
    }

    override fun stripCredentials(config: String): String {
        // DOT_MATCHES_ALL lets .* cross newlines, so everything from the marker to the end is
        // removed.
        val pattern = "\\n-----CUSTOM USERNAME PASSWORD-----\\n.*".toRegex(RegexOption.DOT_MATCHES_ALL)
        return config.replace(pattern, "")
    }

    override fun parseCredentials(config: String): Pair<String, String>? {
        // \w+ matches only letters, digits and underscores, so credentials containing other
        // characters give null.
        val regex = "-----CUSTOM USERNAME PASSWORD-----\\n(\\w+)\\n(\\w+)".toRegex()
        return regex.find(config)?.let { match ->
            val (username, password) = match.destructured
            username to password
        }
    }

    override suspend fun removeKey(name: String) {
        keyStorage.remove(name)
    }

    override suspend fun makeUniqueName(proposedName: String): String {
        val existingNames = interactor.all().first()?.map { it.name } ?: emptyList()

        if (proposedName !in existingNames) return proposedName

        val baseName = proposedName
        // Example: existing "VPN", "VPN (1)" and "VPN (3)" give [1, 3], so the result is "VPN
        // (2)"; non-integer suffixes are dropped.
        val similarNames = existingNames
            .filter { it.startsWith("$baseName (") }
            .mapNotNull { it.removePrefix("$baseName (").substringBefore(")").toIntOrNull() }

        return if (similarNames.isEmpty()) {
            "$baseName (1)"
        } else {
            "$baseName (${similarNames.findFirstGap()})"
        }
    }

    override suspend fun hasAuthUserPass(newConfig: String): Boolean {
        // True when any line, ignoring surrounding whitespace, is exactly the directive.
        return newConfig.lines().any { it.trim() == "auth-user-pass" }
    }

    // Smallest number, counting from 1, that is missing from the sorted list.
    private fun List<Int>.findFirstGap(): Int {
        // Counts up while sorted numbers equal 1, 2, 3 and so on: [1, 2, 4] returns 3, and [2]
        // returns 1.
        var expected = 1
        for (number in sorted()) {
            if (number != expected) break
            expected++
        }
        return expected
    }

    companion object
}

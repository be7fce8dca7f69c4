package connectionconfig

import connectionstore.KeyDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import model.ConfigResponse
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * The user's configs in table connection_config (the database's settingsDao()).
 */
class ConnectionConfigRepository(
    private val dao: KeyDao,
) {

    fun getConfigById(id: String): Flow<ConnectionConfig?> = dao.getConfigById(id).map { it?.toConfig() }

    fun all(): Flow<List<ConnectionConfig>> = dao.getAllConfigs().map { rows -> rows.map { it.toConfig() } }

    suspend fun delete(id: Long) = dao.deleteById(id.toString())

    suspend fun save(config: ConnectionConfig) {
        dao.insert(
            ConfigResponse(
                id = config.id,
                name = config.name,
                config = config.content,
                premium = config.ovpnAvailable,
                enabled = config.xrayAvailable,
                preset = config.orderId,
            )
        )
    }

    /**
     * [name] when no config has it yet, else the first free "name (2)", "name (3)", ...
     */
    suspend fun uniqueName(name: String): String {
        val names = all().first().map { it.name }.toSet()
        if (name !in names) return name
        var index = 2
        while ("$name ($index)" in names) index++
        return "$name ($index)"
    }

    /**
     * True when an OpenVPN config asks for a username and password: a bare auth-user-pass line
     * (no credentials file) and no inline credentials block.
     */
    fun nameExists(content: String): Boolean {
        val lines = content.lines().map { it.trim() }
        return lines.any { it == AUTH_USER_PASS } && lines.none { it == INLINE_START }
    }

    /**
     * The OpenVPN config with the bare auth-user-pass line replaced by an inline credentials block.
     */
    fun buildName(content: String, username: String, password: String): String =
        content.lines().joinToString("\n") { line ->
            if (line.trim() == AUTH_USER_PASS) "$INLINE_START\n$username\n$password\n</auth-user-pass>" else line
        }

    /** True when the config URL carries a username and password. */
    fun hasUserPassword(server: String): Boolean = getCredentials(server) != null

    /** The username and password in the config URL's user info, decoded. */
    fun getCredentials(server: String): Pair<String, String>? {
        val userInfo = parse(server)?.rawUserInfo ?: return null
        val username = userInfo.substringBefore(':')
        val password = userInfo.substringAfter(':', "")
        return decode(username) to decode(password)
    }

    /** The config URL without user info. */
    fun normalizeServer(server: String): String {
        val uri = parse(server) ?: return server
        if (uri.rawUserInfo == null) return server
        return server.replaceFirst(uri.rawUserInfo + "@", "")
    }

    /** [baseUrl] with the given username and password as its user info. */
    fun withCredentials(baseUrl: String, username: String, password: String): String {
        val schemeEnd = baseUrl.indexOf("://")
        if (schemeEnd < 0) return baseUrl
        val userInfo = encode(username) + ":" + encode(password) + "@"
        return baseUrl.substring(0, schemeEnd + 3) + userInfo + baseUrl.substring(schemeEnd + 3)
    }

    private fun parse(server: String): URI? = runCatching { URI(server.trim()) }.getOrNull()

    private fun decode(value: String): String = URLDecoder.decode(value, StandardCharsets.UTF_8.name())

    private fun encode(value: String): String = URLEncoder.encode(value, StandardCharsets.UTF_8.name())

    private fun ConfigResponse.toConfig() = ConnectionConfig(
        id = id,
        name = name,
        content = config,
        ovpnAvailable = premium,
        xrayAvailable = enabled,
        orderId = preset,
    )

    private companion object {
        const val AUTH_USER_PASS = "auth-user-pass"
        const val INLINE_START = "<auth-user-pass>"
    }
}

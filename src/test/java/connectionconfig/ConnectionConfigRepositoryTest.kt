/*
 * Tests ConnectionConfigRepository over an in-memory KeyDao: the credential helpers for config
 * URLs, the OpenVPN auth-user-pass handling, and saving under unique names. MemoryDao keeps its
 * rows in a MutableStateFlow, so the flows from getAllConfigs and getConfigById emit again after
 * every insert or delete.
 */
package connectionconfig

import connectionstore.KeyDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import model.ConfigResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ConnectionConfigRepositoryTest {

    private class MemoryDao : KeyDao {
        val rows = MutableStateFlow<List<ConfigResponse>>(emptyList())
        override suspend fun insert(keys: ConfigResponse): Long {
            // A row without an id gets one above the largest stored id, with null ids counted as
            // 0: rows 1 and 4 give 5, and an empty table gives 1.
            val id = keys.id ?: ((rows.value.maxOfOrNull { it.id ?: 0 } ?: 0) + 1)
            val row = ConfigResponse(id, keys.name, keys.config, keys.premium, keys.enabled, keys.preset)
            // Any row with the same id is removed before the new row is appended, so inserting an
            // existing id replaces that row.
            rows.value = rows.value.filter { it.id != id } + row
            return id
        }
        override fun getAllConfigs(): Flow<List<ConfigResponse>> = rows
        override fun getConfigById(id: String): Flow<ConfigResponse?> =
            rows.map { list -> list.firstOrNull { it.id.toString() == id } }
        override suspend fun deleteById(id: String) {
            rows.value = rows.value.filter { it.id.toString() != id }
        }
        override suspend fun deleteByOrderId(orderId: String) {
            // Rows are matched on their preset field against the given value.
            rows.value = rows.value.filter { it.preset != orderId }
        }
    }

    private val repository = ConnectionConfigRepository(MemoryDao())

    @Test
    fun credentialsGoIntoAndOutOfTheConfigUrl() {
        val url = "https://sub.example.com/path?x=1"
        assertFalse(repository.hasUserPassword(url))
        assertNull(repository.getCredentials(url))
        // The user contains @ and the password contains a colon, both special in a URL's user
        // info; the round trip checks that they come back unchanged and that normalizeServer
        // returns the original URL.
        val withUser = repository.withCredentials(url, "me@mail", "p:ss")
        assertTrue(repository.hasUserPassword(withUser))
        assertEquals("me@mail" to "p:ss", repository.getCredentials(withUser))
        assertEquals(url, repository.normalizeServer(withUser))
    }

    @Test
    fun openVpnCredentialsAreAskedForAndInlined() {
        val content = "client\nremote 1.2.3.4 1194\nauth-user-pass\n"
        // A bare auth-user-pass line counts as asking for credentials; after inlining, or when a
        // file name follows it, nameExists is false.
        assertTrue(repository.nameExists(content))
        val filled = repository.buildName(content, "u", "p")
        assertTrue(filled.contains("<auth-user-pass>\nu\np\n</auth-user-pass>"))
        assertFalse(repository.nameExists(filled))
        assertFalse(repository.nameExists("client\nauth-user-pass creds.txt"))
    }

    @Test
    fun namesAreMadeUniqueAndConfigsSaved() = runBlocking {
        assertEquals("home", repository.uniqueName("home"))
        repository.save(ConnectionConfig(id = null, name = "home", content = "a"))
        // With one config named home saved, the next free name is home (2).
        assertEquals("home (2)", repository.uniqueName("home"))
        val saved = repository.all().first().single()
        assertEquals("home", repository.getConfigById(saved.id.toString()).first()?.name)
    }
}

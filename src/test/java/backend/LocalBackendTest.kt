package backend

import app.auth.Md5Hasher
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LocalBackendTest {
    private val backend = LocalBackend(Base64.getEncoder().encodeToString(ByteArray(16) { it.toByte() })).start()

    @After
    fun tearDown() = backend.stop()

    private fun post(path: String, body: String? = null, token: String? = null): Pair<Int, String> {
        val connection = URL(backend.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.doOutput = true
        connection.outputStream.use { it.write(body.orEmpty().toByteArray()) }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return connection.responseCode to stream.bufferedReader().use { it.readText() }
    }

    private fun data(text: String) = Json.parseToJsonElement(text).jsonObject["data"]!!.jsonObject

    @Test
    fun registeredAccountSignsInWithTheMd5OfItsPasswordAndNotWithAnother() {
        val (registered, registerBody) = post("register", """{"email":"user@example.com","locale":"en"}""")
        assertEquals(200, registered)
        val password = data(registerBody)["password"]!!.jsonPrimitive.content

        fun login(md5: String) = post("login?email=user%40example.com&password=" + URLEncoder.encode(md5, "UTF-8"))
        val (ok, loginBody) = login(Md5Hasher.md5(password))
        assertEquals(200, ok)
        val token = data(loginBody)["token"]!!.jsonPrimitive.content
        val (_, checkBody) = post("token/check", token = token)
        assertEquals("true", data(checkBody)["is_valid"]!!.jsonPrimitive.content)

        val (wrong, wrongBody) = login(Md5Hasher.md5(password + "x"))
        assertEquals(401, wrong)
        assertTrue(Json.parseToJsonElement(wrongBody).jsonObject.containsKey("message"))
    }
}

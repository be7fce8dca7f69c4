package app.network

import ads.loader.AuthGateway
import ads.request.ConfigNotFoundException
import app.network.api.EmailExistException
import app.network.api.InvalidDataException
import app.network.api.NetworkException
import app.network.api.TooManyTriesException
import app.network.api.UserNotFoundException
import app.push.models.AddTokenBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import model2.ProductFlavor
import model2.VpnProtocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import pushtoken.TokenClient
import testing.AppTest
import testing.await
import vpnfeatures.VpnConnectionConfigFeature
import vpnfeatures.VpnGlobalConfigFeature

/**
 * What the app makes of the backend's failures: the response validator's mapping of 4xx answers, and the engine's
 * connection-config fetch that retries once and then gives up on a config it cannot use.
 */
class BackendErrorsTest : AppTest() {

    private fun <T : Throwable> failure(type: Class<T>, call: suspend () -> Unit): T =
        assertThrows(type) { runBlocking(Dispatchers.IO) { call() } }

    @Test
    fun authFailuresAreTypedByStatusAndOtherClientErrorsCarryTheServersMessage() {
        val auth = resolve<AuthGateway>()
        runBlocking(Dispatchers.IO) { auth.signUp("taken@example.org", "US") }

        // On the auth paths the typed failure arrives as the cause of a NetworkException without a code.
        val exists = failure(NetworkException::class.java) { auth.signUp("taken@example.org", "US") }
        assertTrue(exists.cause is EmailExistException)
        assertTrue(failure(NetworkException::class.java) { auth.signUp("not-an-email", "US") }.cause is InvalidDataException)
        repeat(5) {
            val wrong = failure(NetworkException::class.java) { auth.signIn("taken@example.org", "wrong") }
            assertTrue(wrong.cause is UserNotFoundException)
        }
        assertTrue(failure(NetworkException::class.java) { auth.signIn("taken@example.org", "wrong") }.cause is TooManyTriesException)

        // forgot: the message and the first e-mail error of the body.
        val forgot = failure(NetworkException::class.java) { auth.resetPassword("nobody@example.org", "US") }
        assertEquals(400, forgot.code)
        assertEquals("User not found/\"The selected email is invalid.\"", forgot.message)

        // Any other path: the server's message, with the status as the code.
        val token = failure(NetworkException::class.java) { resolve<TokenClient>().registerToken(AddTokenBody("", "en", "us")) }
        assertEquals(400, token.code)
        assertEquals("Invalid data/null", token.message)
    }

    @Test
    fun aConnectionConfigThatCannotBeHadIsRejectedAfterTheRetryAndNothingIsStored() {
        val global = resolve<VpnGlobalConfigFeature>()
        val configs = resolve<VpnConnectionConfigFeature>()
        launch(1) // the app starts (the user agrees to its privacy consent)
        await("engine config written", 15) { runBlocking(Dispatchers.IO) { global.observeGlobalConfig().first() } != null }

        // A pool the server does not know (404 without data).
        failure(ConfigNotFoundException::class.java) {
            configs.createConnectionConfig(ProductFlavor.Planet, VpnProtocol.OPEN_VPN_TCP, "no-such-pool", null, -1)
        }
        assertNull(runBlocking(Dispatchers.IO) { configs.connectionConfigFlow().first() })
    }
}

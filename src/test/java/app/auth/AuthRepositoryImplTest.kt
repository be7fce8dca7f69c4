package app.auth

import android.app.Application
import app.network.api.EmailExistException
import app.network.api.NetworkException
import app.network.api.UserNotFoundException
import backend.LocalBackend
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.AuthChain

/**
 * Sign-up and sign-out through AuthGateway against the local backend; the backend's refusals arrive as a
 * NetworkException whose cause is the typed error the screens tell apart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRepositoryImplTest {
    private val backend = LocalBackend(Base64.getEncoder().encodeToString(ByteArray(16) { it.toByte() })).start()
    private lateinit var chain: AuthChain

    @Before
    fun setUp() {
        assumeTrue("tink-android is not on the class path", AuthChain.hasTink)
        chain = AuthChain(RuntimeEnvironment.getApplication(), backend.url)
    }

    @After
    fun tearDown() {
        if (::chain.isInitialized) chain.database.close()
        backend.stop()
    }

    private fun token() = chain.encrypted.getString("ActivePoolStorageImpl.AUTH_TOKEN")

    @Test
    fun signUpStoresATokenATakenEmailIsRefusedAndSignOutDropsTheToken() = runBlocking {
        chain.gateway.signUp("new@example.com", "DE")
        assertTrue(token().isNotEmpty())
        assertTrue(backend.mailbox.containsKey("new@example.com"))

        val taken = runCatching { chain.gateway.signUp("new@example.com", "DE") }.exceptionOrNull()
        assertTrue(taken.toString(), taken is NetworkException && taken.cause is EmailExistException)

        chain.gateway.signOut()
        assertEquals("", token())

        val unknown = runCatching { chain.gateway.signIn("nobody@example.com", "secret") }.exceptionOrNull()
        assertTrue(unknown.toString(), unknown is NetworkException && unknown.cause is UserNotFoundException)
    }
}

package signin

import ads.loader.AuthGateway
import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import app.navigation.AuthSuccessDestination
import app.webdata.AccountFeatureImpl
import backend.LocalBackend
import com.brivofen.persistent.VpnDatabase
import com.brivofen.viewmodel.NavigationCommand
import credentials.CredentialStore
import encrypted.EncryptedPreferencesStorage
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.AuthChain
import viewstate.AboutStateHolder

/**
 * Sign-in through the real view model, auth chain and Ktor client against the local backend, which the app reaches
 * through its CUSTOM environment URL.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInViewModelTest {
    private val backend = LocalBackend(Base64.getEncoder().encodeToString(ByteArray(16) { it.toByte() })).start()
    private lateinit var app: Application
    private lateinit var database: VpnDatabase
    private lateinit var encrypted: EncryptedPreferencesStorage
    private lateinit var gateway: AuthGateway
    private lateinit var accountFeature: AccountFeatureImpl

    @Before
    fun setUp() {
        assumeTrue("tink-android is not on the class path", AuthChain.hasTink)
        app = RuntimeEnvironment.getApplication()
        val chain = AuthChain(app, backend.url)
        database = chain.database
        encrypted = chain.encrypted
        gateway = chain.gateway
        accountFeature = chain.accountFeature
    }

    @After
    fun tearDown() {
        if (::database.isInitialized) database.close()
        backend.stop()
    }

    private fun register(email: String): String {
        val connection = URL(backend.url + "register").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"email":"$email","locale":"en"}""".toByteArray()) }
        assertEquals(200, connection.responseCode)
        return backend.mailbox.getValue(email)
    }

    /** The view model reaches the main thread (viewModelScope, the password manager), so its looper is run while waiting. */
    private fun <T> await(deferred: Deferred<T>): T {
        val end = System.currentTimeMillis() + 20_000
        while (!deferred.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", deferred.isCompleted)
        return runBlocking { deferred.await() }
    }

    private fun viewModel() = SignInViewModel(
        SavedStateHandle(mapOf("success_signin_direction" to AuthSuccessDestination.Back)),
        gateway,
        CredentialStore(),
        accountFeature,
    )

    @Test
    fun mailedPasswordSignsInStoresTheTokenAndTheAccountAndGoesBack() {
        val password = register("user@example.com")
        val vm = viewModel()
        val command = CoroutineScope(Dispatchers.IO).async { vm.navigationEvents.first() }
        vm.handleEvent(SignInEvent.EmailChanged(" user@example.com "))
        vm.handleEvent(SignInEvent.PasswordChanged(password))
        vm.handleEvent(SignInEvent.SignIn(app))

        assertEquals(NavigationCommand.Back, await(command))
        assertTrue(encrypted.getString("ActivePoolStorageImpl.AUTH_TOKEN").matches(Regex("[0-9a-f]{48}")))
        val account = await(CoroutineScope(Dispatchers.IO).async { accountFeature.getAccount().first() })!!
        assertEquals("user@example.com", account.email)
        assertEquals(false, account.hasActivePremium())
        assertEquals(false, vm.uiState.value.user.isError)
    }

    @Test
    fun wrongPasswordMarksBothFieldsAndStoresNoToken() {
        register("other@example.com")
        val vm = viewModel()
        vm.handleEvent(SignInEvent.EmailChanged("other@example.com"))
        vm.handleEvent(SignInEvent.PasswordChanged("not-the-password"))
        vm.handleEvent(SignInEvent.SignIn(app))

        val failed = CoroutineScope(Dispatchers.IO).async {
            vm.uiState.first { it is AboutStateHolder.Content && it.user.isError }
        }
        await(failed)
        assertEquals("", encrypted.getString("ActivePoolStorageImpl.AUTH_TOKEN"))

        vm.handleEvent(SignInEvent.PasswordChanged("typed again"))
        assertEquals(false, vm.uiState.value.user.isError)
    }
}

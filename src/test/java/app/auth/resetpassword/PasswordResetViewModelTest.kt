package app.auth.resetpassword

import android.app.Application
import android.os.Looper
import backend.LocalBackend
import com.brivofen.viewmodel.NavigationCommand
import com.vpnplanet.free.uikit.R
import geo.CountryTimeZones
import geolocation.GeolocationFeature
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import model2.AppStatus
import model2.Geolocation
import model2.VpnAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import viewstate.ResourceException
import vpnfeatures.VpnFeature

/**
 * The reset screen's button asks the local backend for a new password; the sheet's OK goes back to sign-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PasswordResetViewModelTest {
    private val backend = LocalBackend(Base64.getEncoder().encodeToString(ByteArray(16) { it.toByte() })).start()
    private lateinit var chain: AuthChain

    private val geolocation = object : GeolocationFeature {
        private val germany = Geolocation(ip = "127.0.0.1", isoCode = "DE", country = "Germany", isProtected = false, city = "Berlin")
        override fun observeGeolocation(): Flow<Geolocation?> = flowOf(germany)
        override suspend fun fetchGeolocation(): Geolocation? = germany
        override fun getCountry(): CountryTimeZones? = null
        override suspend fun countryTimeZones(): CountryTimeZones? = null
    }

    private val vpn = object : VpnFeature {
        override val state: Flow<AppStatus> = flowOf(AppStatus.Disconnected(0, 0L))
        override val events: Flow<Throwable> = emptyFlow()
        override suspend fun performAction(action: VpnAction) = Unit
    }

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

    private fun register(email: String): String {
        val connection = URL(backend.url + "register").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"email":"$email","locale":"en"}""".toByteArray()) }
        assertEquals(200, connection.responseCode)
        return backend.mailbox.getValue(email)
    }

    private fun <T> await(deferred: Deferred<T>): T {
        val end = System.currentTimeMillis() + 20_000
        while (!deferred.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", deferred.isCompleted)
        return runBlocking { deferred.await() }
    }

    @Test
    fun resetButtonMailsANewPasswordAndOkReturnsToSignIn() {
        val first = register("user@example.com")
        val vm = PasswordResetViewModel(chain.gateway, geolocation, vpn)
        vm.handleEvent(ResetPasswordEvent.EmailChanged("user@example.com"))
        vm.handleEvent(ResetPasswordEvent.ResendClick)

        await(CoroutineScope(Dispatchers.IO).async { vm.uiState.first { it.user.resetSuccessSheetVisibility } })
        assertNotEquals(first, backend.mailbox.getValue("user@example.com"))

        val command = CoroutineScope(Dispatchers.IO).async { vm.navigationEvents.first() }
        vm.handleEvent(ResetPasswordEvent.LoginClick)
        assertEquals(NavigationCommand.Back, await(command))
    }

    @Test
    fun unknownEmailHighlightsTheFieldWithAnEmailMessage() {
        val vm = PasswordResetViewModel(chain.gateway, geolocation, vpn)
        vm.handleEvent(ResetPasswordEvent.EmailChanged("nobody@example.com"))
        vm.handleEvent(ResetPasswordEvent.ResendClick)

        val state = await(CoroutineScope(Dispatchers.IO).async { vm.uiState.first { it.user.highlightInputField } })
        assertEquals(R.string.a3, ((state as AboutStateHolder.Error).throwable as ResourceException).resId)
        assertEquals(false, state.user.resetSuccessSheetVisibility)
    }
}

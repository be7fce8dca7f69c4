package signin

import adjust.AdjustParamsProvider
import ads.loader.AuthGateway
import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import app.account.data.AccountRepository
import app.advert.AdvertParamsProvider
import app.auth.AuthRepository
import app.auth.AuthRepositoryImpl
import app.config.keys.AdvertBannerParamsProvider
import app.config.keys.AdvertInterstitialParamsProvider
import app.config.keys.AdvertInterstitialParamsProviderB
import app.config.keys.AdvertOpenAppParamsProvider
import app.config.keys.AppMetricaParamsProvider
import app.config.url.CdnUrlProvider
import app.config.url.GapiUrlProvider
import app.config.url.TelegraphRequestFlag
import app.config.url.TelegraphResponseFlag
import app.config.url.TelegraphUrlProvider
import app.config.url.UrlProvider
import app.config2.RemoteConfig
import app.config2.TimeZoneRepository
import app.environment.EnvironmentProvider
import app.navigation.AuthSuccessDestination
import app.network.AuthSession
import app.rating.RateIntervalParamsProvider
import app.token.TokenRepository
import app.webdata.AccountFeatureImpl
import account3.AccountRepositoryImpl
import api.AccountApi
import auth.Token
import backend.LocalBackend
import cache.CacheParamsProvider
import com.brivofen.globalconfig.build.AppBuildInfo
import com.brivofen.persistent.VpnDatabase
import com.brivofen.viewmodel.NavigationCommand
import connection.AdsConnectionParamsProvider
import connection.FreeConnectionParamsProvider
import creepy.CreepyParamsProvider
import creepyconfig.CreepyConnectionConfigProvider
import credentials.CredentialStore
import encrypted.EncryptedPreferencesStorage
import googleads.AdvertGoogleBannerParamsProvider
import googleads.AdvertGoogleInterstitialParamsProviderA
import googleads.AdvertGoogleInterstitialParamsProviderB
import googleads.AdvertGoogleOpenAppParamsProvider
import googleads.AdvertGoogleRewardedInterstitialParamsProvider
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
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
import repository.ConfigRepository
import storage.PreferencesStorage
import testing.FakeAndroidKeyStore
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
        // EncryptedSharedPreferences runs on Tink (tink-android, a runtime dependency of security-crypto).
        assumeTrue("tink-android is not on the class path", runCatching { Class.forName("com.google.crypto.tink.Aead") }.isSuccess)
        app = RuntimeEnvironment.getApplication()
        val prefs = PreferencesStorage(app)
        prefs.set("CUSTOM", "EnvironmentProvider.KEY_ENVIRONMENT")
        prefs.set(backend.url, "UrlProvider.KEY_URL")
        val environment = EnvironmentProvider(prefs)
        val remoteConfig = RemoteConfig(
            AppBuildInfo.create("com.brivofen", 1, "1.0", "apk", "debug", isDebuggable = true, isTestMode = true),
            CdnUrlProvider(prefs, environment), UrlProvider(prefs, environment, TimeZoneRepository(prefs)), environment,
            CacheParamsProvider(prefs), AdvertParamsProvider(prefs), GapiUrlProvider(prefs), TelegraphUrlProvider(prefs),
            TelegraphRequestFlag(prefs), TelegraphResponseFlag(prefs), CreepyParamsProvider(prefs),
            CreepyConnectionConfigProvider(prefs), FreeConnectionParamsProvider(prefs), AdsConnectionParamsProvider(prefs),
            AdvertGoogleBannerParamsProvider(prefs), AdvertGoogleInterstitialParamsProviderA(prefs),
            AdvertGoogleInterstitialParamsProviderB(prefs), AdvertGoogleOpenAppParamsProvider(prefs),
            AdvertBannerParamsProvider(prefs), AdvertInterstitialParamsProvider(prefs),
            AdvertInterstitialParamsProviderB(prefs), AdvertOpenAppParamsProvider(prefs), AppMetricaParamsProvider(prefs),
            RateIntervalParamsProvider(prefs), AdjustParamsProvider(), AdvertGoogleRewardedInterstitialParamsProvider(prefs),
        )
        assertEquals(backend.url, remoteConfig.url)
        FakeAndroidKeyStore.install()
        encrypted = EncryptedPreferencesStorage(app)
        val noTableToken = object : TokenRepository {
            override fun observeToken() = flowOf<Token?>(null)
            override fun getToken(): Token? = null
        }
        val session = AuthSession(noTableToken, remoteConfig, Json { ignoreUnknownKeys = true }, app, prefs, encrypted)
        // Login never asks for a site domain (only register/forgot for SA/RU do), so no config answer is needed.
        val config = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ConfigRepository::class.java)) { _, _, _ -> null }
            as ConfigRepository
        database = Room.inMemoryDatabaseBuilder(app, VpnDatabase::class.java).allowMainThreadQueries().build()
        val storage = AccountRepository(database)
        gateway = AuthGateway(AuthRepositoryImpl(AuthRepository(session, config), storage, encrypted))
        accountFeature = AccountFeatureImpl(AccountRepositoryImpl(AccountApi(session), storage, encrypted, prefs))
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

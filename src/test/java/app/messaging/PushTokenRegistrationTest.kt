package app.messaging

import android.app.Application
import android.content.Context
import androidx.room.Room
import app.config2.RemoteConfig
import tokenstorage.DatabaseTokenSource
import app.network.AuthSession
import app.push.storage.PushStorageImpl
import backend.LocalBackend
import com.brivofen.globalconfig.build.AppBuildInfo
import com.brivofen.persistent.VpnDatabase
import core.coreModule
import encrypted.EncryptedPreferencesStorage
import geo.CountryTimeZones
import geolocation.GeolocationFeature
import java.util.Base64
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import model2.Geolocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pushtoken.TokenClient
import storage.PreferencesStorage
import testing.FakeAndroidKeyStore

/**
 * A new push token is registered with the local backend (device-token/add) and kept as the active one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTokenRegistrationTest {
    private val backend = LocalBackend(Base64.getEncoder().encodeToString(ByteArray(16) { it.toByte() })).start()
    private lateinit var db: VpnDatabase

    /** A device located in Germany, with a time zone outside the restricted regions. */
    private val geolocation = object : GeolocationFeature {
        override fun observeGeolocation(): Flow<Geolocation?> = flowOf(Geolocation("10.0.0.7", "DE", "Germany", false, "Frankfurt"))
        override suspend fun fetchGeolocation(): Geolocation? = observeGeolocation().first()
        override fun getCountry(): CountryTimeZones? = CountryTimeZones.DE
        override suspend fun countryTimeZones(): CountryTimeZones? = CountryTimeZones.DE
    }

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        val app: Application = RuntimeEnvironment.getApplication()
        val buildInfo = AppBuildInfo.create("com.example.vpn", 1, "1.0", "freeapk", "CUSTOM", true, false)
        startKoin {
            modules(
                coreModule,
                module {
                    single<Context> { app }
                    single { PreferencesStorage(app) }
                    single { buildInfo }
                },
            )
        }
        db = Room.inMemoryDatabaseBuilder(app, VpnDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        db.close()
        stopKoin()
        backend.stop()
    }

    @Test
    fun newTokenIsRegisteredAndStored() = runBlocking {
        val app: Application = RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        val remoteConfig = koin.get<RemoteConfig>().apply { url = backend.url }
        val session = AuthSession(
            DatabaseTokenSource(db), remoteConfig, Json { ignoreUnknownKeys = true }, app,
            koin.get(), EncryptedPreferencesStorage(app),
        )
        val pushStorage = PushStorageImpl(db)
        val feature = MessagingFeatureImpl(TokenClient(session), pushStorage, geolocation)

        feature.refreshFromStart("push-token-1")

        val stored = withTimeout(10_000) {
            while (pushStorage.get().first() == null) delay(50)
            pushStorage.get().first()!!
        }
        assertEquals("push-token-1", stored.activeToken)
        assertEquals("DE", stored.geo)
        assertEquals(Locale.getDefault().language, stored.locale)
    }
}

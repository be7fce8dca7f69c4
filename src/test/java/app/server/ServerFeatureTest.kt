package app.server

import android.app.Application
import android.content.Context
import androidx.room.Room
import app.config2.RemoteConfig
import app.network.AuthSession
import app.network.request.ServerListLoader
import backend.LocalBackend
import com.brivofen.globalconfig.build.AppBuildInfo
import com.brivofen.persistent.VpnDatabase
import core.coreModule
import encrypted.EncryptedPreferencesStorage
import geo.CountryTimeZones
import java.util.Base64
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import storage.PreferencesStorage
import testing.FakeAndroidKeyStore
import tokenstorage.DatabaseTokenSource

/**
 * The server feature loads the local backend's list into table server, picks the best-server entry,
 * and keeps a user's selection and favourites across reloads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerFeatureTest {
    private val backend = LocalBackend(Base64.getEncoder().encodeToString(ByteArray(16) { it.toByte() })).start()
    private lateinit var db: VpnDatabase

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
    fun listIsLoadedSelectedAndKept() = runBlocking {
        val app: Application = RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        val remoteConfig = koin.get<RemoteConfig>().apply { url = backend.url }
        val session = AuthSession(
            DatabaseTokenSource(db), remoteConfig, Json { ignoreUnknownKeys = true }, app,
            koin.get(), EncryptedPreferencesStorage(app),
        )
        val feature: ServerFeature = ServerFeatureImpl(
            app, ServerListLoader(session), db.serverListDao(), db.serverNodeDao(), db.selectedServerDao(), remoteConfig,
        )

        feature.loadServers(CountryTimeZones.DE, hasPremium = false, invalidateCached = false)
        val servers = feature.servers.first()
        assertTrue(servers.size > 1)
        assertEquals(0, feature.observeSelectedServer().first()?.id)
        assertTrue(servers.first { it.countryCode == "de" }.isNearest)

        feature.selectServer(2)
        feature.setFavorite(2, true)
        feature.loadServers(CountryTimeZones.DE, hasPremium = false, invalidateCached = false)
        val selected = feature.observeSelectedServer().first()
        assertEquals(2, selected?.id)
        assertTrue(selected!!.isFavourite)
        assertTrue(feature.servers.first().first { it.id == 2 }.isFavourite)

        feature.loadServers(CountryTimeZones.DE, hasPremium = false, invalidateCached = true)
        assertEquals(0, feature.observeSelectedServer().first()?.id)
    }
}

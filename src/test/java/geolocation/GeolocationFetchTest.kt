package geolocation

import android.app.Application
import android.content.Context
import androidx.room.Room
import app.adjust.AdjustService
import app.config2.RemoteConfig
import app.network.GeolocationService
import backend.LocalBackend
import com.brivofen.globalconfig.build.AppBuildInfo
import com.brivofen.persistent.VpnDatabase
import core.coreModule
import geolocation.api.GeolocationApi
import geolocation.domain.GeolocationManager
import geolocation.feature.GeolocationFeatureImpl
import geolocation.storage.GeolocationStorageImpl
import java.util.Base64
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import storage.PreferencesStorage

/**
 * The geolocation chain (feature → manager → repository → api → GeolocationService) asks the local backend's
 * geo host and stores the answer in the app's database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GeolocationFetchTest {
    private val backend = LocalBackend(Base64.getEncoder().encodeToString(ByteArray(16) { it.toByte() })).start()
    private lateinit var db: VpnDatabase

    @Before
    fun setUp() {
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
    fun fetchedGeolocationIsStoredAndObserved() = runBlocking {
        val koin = org.koin.core.context.GlobalContext.get()
        val remoteConfig = koin.get<RemoteConfig>().apply { gapiUrl = backend.url }
        val repository = GeolocationRepositoryImpl(
            geolocationApi = GeolocationApi(GeolocationService(remoteConfig, Json { ignoreUnknownKeys = true })),
            geolocationStorage = GeolocationStorageImpl(db),
            preferencesStorage = koin.get(),
            adjustService = AdjustService(remoteConfig),
        )
        val feature: GeolocationFeature = GeolocationFeatureImpl(GeolocationManager(repository))

        assertNull(feature.observeGeolocation().first())
        val fetched = feature.fetchGeolocation()!!
        assertEquals("US", fetched.isoCode)
        assertEquals("New York", fetched.city)
        assertFalse(fetched.isProtected)
        assertEquals(fetched, feature.observeGeolocation().first())
    }
}

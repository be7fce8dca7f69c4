package testing

import host.FakeAndroidKeyStore
import android.app.Application
import android.content.Context
import androidx.room.Room
import backend.LocalBackend
import com.brivofen.globalconfig.build.AppBuildInfo
import com.brivofen.persistent.VpnDatabase
import core.coreModule
import org.junit.After
import org.junit.Before
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import storage.PreferencesStorage
import java.util.Base64

/**
 * Shared setup of the tests that reach the local backend: the app's config module in Koin, an in-memory app
 * database, and the backend started for each test.
 */
abstract class LocalBackendTest {
    protected val backend = LocalBackend(Base64.getEncoder().encodeToString(ByteArray(16) { it.toByte() })).start()
    protected lateinit var db: VpnDatabase

    @Before
    fun startApp() {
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
    fun stopApp() {
        db.close()
        stopKoin()
        backend.stop()
    }
}

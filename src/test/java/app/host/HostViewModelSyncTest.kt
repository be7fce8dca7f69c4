package app.host

import android.app.Application
import androidx.room.Room
import app.logging.LogSink
import auth.AuthFeatureImpl
import com.brivofen.persistent.VpnDatabase
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import configpool.ConfigPoolManager
import data.entity.AppException
import android.os.Looper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import location.LocationSelection
import model2.Geolocation
import model2.ProductFlavor
import model2.VpnGlobalConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rallevel.RalleVelFeatureImpl
import settings.SettingsFeatureImpl
import tokenstorage.DatabaseTokenSource
import vpnfeatures.VpnGlobalConfigFeature

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HostViewModelSyncTest {
    private lateinit var app: Application
    private lateinit var db: VpnDatabase

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // An earlier app start in this JVM may have started Firebase already.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(
            app,
            FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("p").setApiKey("k").build(),
        )
        app.deleteDatabase(NAME)
        db = Room.databaseBuilder(app, VpnDatabase::class.java, NAME).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        db.close()
        app.deleteDatabase(NAME)
    }

    /**
     * Every sync step logs through Firebase Crashlytics first; without the Crashlytics registrar in
     * the manifest (ComponentDiscoveryService meta-data) that log throws "FirebaseCrashlytics
     * component is not present" and the catch handlers end both syncs.
     */
    @Test
    fun tokenAndExcludedAppsReachTheGlobalConfigAndThePoolIsFetched() = runBlocking {
        db.openHelper.writableDatabase.execSQL("INSERT INTO auth_token (id, token) VALUES (?, ?)", arrayOf<Any>(1, "t-1"))
        db.ralleVelDao().insert(AppException("com.example.a", ByteArray(0), "A"))
        db.serverDao().saveSettings(LocationSelection(1, "de", false, false, true))
        val global = FakeGlobalConfig()
        val pool = FakePool()
        val logs = mutableListOf<String>()
        HostViewModel(
            AuthFeatureImpl(DatabaseTokenSource(db)),
            RalleVelFeatureImpl(db),
            SettingsFeatureImpl(db),
            global,
            object : LogSink { override fun d(tag: String, msg: String) { logs += msg } },
            pool,
        )
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline &&
            (global.state.value.token != "t-1" || global.state.value.exclusions != hashSetOf("com.example.a") || pool.fetched == 0)
        ) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf<String>(), logs)
        assertEquals("t-1", global.state.value.token)
        assertEquals(hashSetOf("com.example.a"), global.state.value.exclusions)
        assertTrue(pool.configured == 1 && pool.fetched == 1)
    }

    private class FakeGlobalConfig : VpnGlobalConfigFeature {
        val state = MutableStateFlow(
            VpnGlobalConfig("app", "url", "key", "1.0", "cfg", "v2", "x", null, null, null, false, ProductFlavor.values().first())
        )
        override fun observeGlobalConfig(): Flow<VpnGlobalConfig?> = state
        override suspend fun updateGlobalConfig(config: VpnGlobalConfig) { state.value = config }
    }

    private class FakePool : ConfigPoolManager {
        @Volatile var configured = 0
        @Volatile var fetched = 0
        override fun configPoolFlow(): Flow<*> = flow { configured++; emit("payload") }
        override fun fetchPoolFlow(): Flow<*> = flow { fetched++; emit(Unit) }
    }

    private companion object {
        const val NAME = "host-sync-test"
    }
}

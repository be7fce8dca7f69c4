package app.host

import android.app.Application
import androidx.room.Room
import auth.AuthFeatureImpl
import data.entity.AppException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import location.LocationSelection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.brivofen.persistent.VpnDatabase
import rallevel.RalleVelFeatureImpl
import settings.SettingsFeatureImpl
import tokenstorage.DatabaseTokenSource

/**
 * The three sources HostViewModel syncs into the engine's global config, read from the app database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HostFeaturesTest {
    private lateinit var app: Application
    private lateinit var db: VpnDatabase

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        app.deleteDatabase(NAME)
        db = Room.databaseBuilder(app, VpnDatabase::class.java, NAME).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        db.close()
        app.deleteDatabase(NAME)
    }

    @Test
    fun accountStateCarriesTheStoredToken() = runBlocking {
        val feature = AuthFeatureImpl(DatabaseTokenSource(db))
        assertNull(feature.observeAccountState().first()?.token)
        db.openHelper.writableDatabase.execSQL("INSERT INTO auth_token (id, token) VALUES (?, ?)", arrayOf<Any>(1, "t-123"))
        assertEquals("t-123", feature.observeAccountState().first()?.token)
    }

    @Test
    fun excludedAppsComeFromTheAppExceptionsTable() = runBlocking {
        val feature = RalleVelFeatureImpl(db)
        assertTrue(feature.observeRalleVel().first().isEmpty())
        db.ralleVelDao().insert(AppException("com.example.a", ByteArray(0), "A"))
        db.ralleVelDao().insert(AppException("com.example.b", ByteArray(0), "B"))
        assertEquals(setOf("com.example.a", "com.example.b"), feature.observeRalleVel().first().map { it.id }.toSet())
    }

    @Test
    fun splitTunnellingFollowsTheSettingsRow() = runBlocking {
        val feature = SettingsFeatureImpl(db)
        assertFalse(feature.observeSettings().first().isRalleVelEnabled)
        db.serverDao().saveSettings(LocationSelection(1, "de", false, false, true))
        assertTrue(feature.observeSettings().first().isRalleVelEnabled)
    }

    private companion object {
        const val NAME = "host-features-test"
    }
}

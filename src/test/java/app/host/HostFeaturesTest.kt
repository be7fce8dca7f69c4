package app.host

import auth.AuthFeature
import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import testing.AppTest

/**
 * The login token HostViewModel syncs into the engine's global config, as the app's graph reads it from the app
 * database. (The excluded apps and the split-tunnelling switch: app.exceptions.ExcludedAppsTest.)
 */
class HostFeaturesTest : AppTest() {
    @Test
    fun accountStateCarriesTheStoredToken() = runBlocking {
        val feature = resolve<AuthFeature>()
        assertNull(feature.observeAccountState().first()?.token)
        resolve<VpnDatabase>().openHelper.writableDatabase.execSQL("INSERT INTO auth_token (id, token) VALUES (?, ?)", arrayOf<Any>(1, "t-123"))
        assertEquals("t-123", feature.observeAccountState().first()?.token)
    }
}

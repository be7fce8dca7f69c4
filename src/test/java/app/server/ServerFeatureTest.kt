package app.server

import testing.LocalBackendTest
import android.app.Application
import app.config2.RemoteConfig
import app.network.AuthSession
import app.network.request.ServerListLoader
import encrypted.EncryptedPreferencesStorage
import geo.CountryTimeZones
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tokenstorage.DatabaseTokenSource

/**
 * The server feature loads the local backend's list into table server, picks the best-server entry,
 * and keeps a user's selection and favourites across reloads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerFeatureTest : LocalBackendTest() {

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

package app.messaging

import testing.LocalBackendTest
import android.app.Application
import app.config2.RemoteConfig
import tokenstorage.DatabaseTokenSource
import app.network.AuthSession
import app.push.storage.PushStorageImpl
import encrypted.EncryptedPreferencesStorage
import geo.CountryTimeZones
import geolocation.GeolocationFeature
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import model2.Geolocation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pushtoken.TokenClient

/**
 * A new push token is registered with the local backend (device-token/add) and kept as the active one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTokenRegistrationTest : LocalBackendTest() {

    /** A device located in Germany, with a time zone outside the restricted regions. */
    private val geolocation = object : GeolocationFeature {
        override fun observeGeolocation(): Flow<Geolocation?> = flowOf(Geolocation("10.0.0.7", "DE", "Germany", false, "Frankfurt"))
        override suspend fun fetchGeolocation(): Geolocation? = observeGeolocation().first()
        override fun getCountry(): CountryTimeZones? = CountryTimeZones.DE
        override suspend fun countryTimeZones(): CountryTimeZones? = CountryTimeZones.DE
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

package geolocation

import testing.LocalBackendTest
import android.app.Application
import app.adjust.AdjustService
import app.config2.RemoteConfig
import app.network.GeolocationService
import geolocation.api.GeolocationApi
import geolocation.domain.GeolocationManager
import geolocation.feature.GeolocationFeatureImpl
import geolocation.storage.GeolocationStorageImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The geolocation chain (feature → manager → repository → api → GeolocationService) asks the local backend's
 * geo host and stores the answer in the app's database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GeolocationFetchTest : LocalBackendTest() {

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

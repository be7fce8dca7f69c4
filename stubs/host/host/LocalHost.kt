package host

import android.app.Application
import backend.LocalBackend
import storage.PreferencesStorage
import java.util.Base64

/**
 * Stand-in for the phone's surroundings when the app runs under Robolectric: the device key store, and the
 * backend replacement on localhost with the app's own CUSTOM environment settings pointed at it (the base,
 * CDN, Gapi and telegraph URLs, and the connection-config key the backend encrypts with).
 */
object LocalHost {
    fun start(app: Application): LocalBackend {
        FakeAndroidKeyStore.install()
        val key = Base64.getEncoder().encodeToString(ByteArray(16) { it.toByte() })
        val backend = LocalBackend(key).start()
        val prefs = PreferencesStorage(app)
        prefs.set("CUSTOM", "EnvironmentProvider.KEY_ENVIRONMENT")
        for (name in listOf("UrlProvider", "CdnUrlProvider", "GapiUrlProvider", "TelegraphUrlProvider")) {
            prefs.set(backend.url, "$name.KEY_URL")
        }
        prefs.set(key, "CreepyConfigParams.KEY_CREEPY")
        prefs.set(key, "CreepyConfigParams.KEY_CREEPY_CONNECTION_CONFIG")
        return backend
    }
}

package host

import android.app.Application
import android.os.Looper
import backend.LocalBackend
import core.coreModule
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import storage.PreferencesStorage
import java.time.Duration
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
        // The app read its config at its start, before these settings were stored: it reads them again, as it would
        // at its next start with them stored.
        GlobalContext.getOrNull()?.run { unloadModules(listOf(coreModule)); loadModules(listOf(coreModule)) }
        return backend
    }

    /** Lets the app run for [seconds]: the main looper's clock goes on while the backend answers on its threads. */
    fun settle(seconds: Long) = repeat((seconds * 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }
}

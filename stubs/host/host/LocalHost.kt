package host

import android.os.Looper
import backend.LocalBackend
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.time.Duration
import java.util.Base64

/**
 * Stand-in for the phone's surroundings when the app runs under Robolectric: the device key store, and the
 * backend replacement on localhost with the app's own CUSTOM environment settings pointed at it (the base,
 * CDN, Gapi and telegraph URLs, and the connection-config key the backend encrypts with). The settings are in the
 * app's preferences file before the app starts (the test is @LazyApplication), as the debug panel leaves them on a
 * phone: the app reads them once, when its graph is built.
 */
object LocalHost {
    /** [baseUrl], when given, is the API, CDN and Gapi address the settings name instead of the backend's. */
    fun start(baseUrl: String? = null): LocalBackend {
        FakeAndroidKeyStore.install()
        val key = Base64.getEncoder().encodeToString(ByteArray(16) { it.toByte() })
        val backend = LocalBackend(key).start()
        val settings = listOf("UrlProvider", "CdnUrlProvider", "GapiUrlProvider")
            .associate { "$it.KEY_URL" to (baseUrl ?: backend.url) } + mapOf(
            "TelegraphUrlProvider.KEY_URL" to backend.url,
            "EnvironmentProvider.KEY_ENVIRONMENT" to "CUSTOM",
            "CreepyConfigParams.KEY_CREEPY" to key,
            "CreepyConfigParams.KEY_CREEPY_CONNECTION_CONFIG" to key,
        )
        val dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("$PACKAGE-dataDir").resolve("shared_prefs")
        Files.createDirectories(dir)
        Files.writeString(
            dir.resolve("${PACKAGE}_preferences.xml"),
            "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" +
                settings.entries.joinToString("") { "    <string name=\"${it.key}\">${it.value}</string>\n" } + "</map>\n",
        )
        return backend
    }

    private const val PACKAGE = "com.brivofen"

    /** Lets the app run for [seconds]: the main looper's clock goes on while the backend answers on its threads. */
    fun settle(seconds: Long) = repeat((seconds * 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }
}

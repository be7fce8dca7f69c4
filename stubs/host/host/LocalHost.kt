package host

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import backend.LocalBackend
import kotlinx.coroutines.awaitCancellation
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.time.Duration
import java.util.Base64

/**
 * Stand-in for the phone's surroundings when the app runs under Robolectric: the device key store, a browser, and the
 * backend replacement on localhost with the app's own CUSTOM environment settings pointed at it (the base,
 * CDN, Gapi and telegraph URLs, and the connection-config key the backend encrypts with). The settings are in the
 * app's preferences file before the app starts (the test is @LazyApplication), as the debug panel leaves them on a
 * phone: the app reads them once, when its graph is built.
 */
object LocalHost {
    /** [baseUrl], when given, is the API, CDN and Gapi address the settings name instead of the backend's. */
    fun start(baseUrl: String? = null): LocalBackend {
        FakeAndroidKeyStore.install()
        holdEndlessAnimations()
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
        // The phone's browser, which opens web links (the app starts here, its settings in place).
        val browser = ComponentName("host.browser", "host.browser.Browser")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("http")
                addDataScheme("https")
            })
        }
        return backend
    }

    /**
     * Robolectric's looper never comes to rest while an animation repeats forever (the splash's logo loops until the
     * splash leaves): each frame moves its clock on, so settling never ends. As Compose's own test rule does, such
     * animations hold their frame here; every other animation runs.
     */
    @OptIn(InternalComposeUiApi::class)
    private fun holdEndlessAnimations() = WindowRecomposerPolicy.setFactory { view ->
        view.createLifecycleAwareWindowRecomposer(object : InfiniteAnimationPolicy {
            override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
        })
    }

    private const val PACKAGE = "com.brivofen"

    /** Lets the app run for [seconds]: the main looper's clock goes on while the backend answers on its threads. */
    fun settle(seconds: Long) = repeat((seconds * 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }
}

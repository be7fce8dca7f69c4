package app.exceptions

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import app.apps.AppsInteractor
import app.host.HostViewModel
import app.rallevel.all.ExcludeEvent
import app.rallevel.all.ExcludeViewModel
import app.settings.ScreenEvent
import app.settings.SettingsViewModel
import dataservices.DataServices
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTest

/**
 * Apps the user leaves out of the tunnel: picked on the all-apps screen, stored in app_exceptions, synced by the host
 * into the engine's global config while split tunnelling is on.
 */
class ExcludedAppsTest : AppTest() {
    @Test
    fun anAppTheUserExcludesReachesTheEngine() = runBlocking {
        val engine = DataServices.vpnGlobalConfigFeature()
        // The splash writes the engine's first global config; the sync only edits one that stands.
        launch(1) // the app starts (the user agrees to its privacy consent)
        await { engine.observeGlobalConfig().first() }
        install("com.example.maps", "Maps")
        resolve<HostViewModel>()
        val settings = resolve<SettingsViewModel>()
        settings.handleEvent(ScreenEvent.ExceptionsSwitched)
        val exclude = resolve<ExcludeViewModel>()
        val maps = await { exclude.state.value.data.exceptedApps.singleOrNull() }
        exclude.handleEvent(ExcludeEvent.ClickApp(maps))

        assertEquals(hashSetOf("com.example.maps"), await { engine.observeGlobalConfig().first()?.exclusions?.takeIf { it.isNotEmpty() } })

        // With split tunnelling switched off the engine excludes nothing, though the app stays on the list.
        settings.handleEvent(ScreenEvent.ExceptionsSwitched)
        assertEquals(hashSetOf<String>(), await { engine.observeGlobalConfig().first()?.exclusions?.takeIf { it.isEmpty() } })
        assertEquals(listOf("com.example.maps"), resolve<AppsInteractor>().exceptedAppsFlow().first().map { it.packageName })
    }

    private suspend fun <T : Any> await(value: suspend () -> T?): T {
        repeat(50) {
            value()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        return value()!!
    }

    private fun install(packageName: String, label: String) {
        val info = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = info })
        packages.addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "Main"; applicationInfo = info } },
        )
    }
}

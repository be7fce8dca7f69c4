package testing

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.R as ComposeR
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.LazyValueHolder
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavHostController
import backend.LocalBackend
import com.brivofen.MainActivity
import com.google.firebase.FirebaseApp
import host.LocalHost
import host.agreeToConsent
import host.passPopup
import host.semanticsNodes
import host.texts
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.compose.LocalKoinApplication
import org.koin.compose.LocalKoinScope
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import viewmodel2.SharedViewModel

/**
 * Base of the tests that run the app as a phone does: Robolectric creates VpnApplication from the manifest (its Koin
 * graph, the engine), the local backend answers through the app's CUSTOM settings, and each test ends the app's Koin
 * graph as the end of the process would. The app starts after the settings are stored, as on a phone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
abstract class AppTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected lateinit var backend: LocalBackend

    /** The API, CDN and Gapi address the app's CUSTOM settings name; the local backend's when null. */
    protected open val baseUrl: String? = null
    private val crashes = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
    protected val launched = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun startHost() {
        readKoinAfresh()
        backend = LocalHost.start(baseUrl)
        app
        // A crash of the app fails the test instead of ending the test JVM (Crashlytics' handler exits).
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
    }

    @After
    fun stopApp() {
        // The activities end before the process does, so the process lifecycle (one per JVM here) goes to the
        // background as on a phone.
        launched.forEach { it.pause().stop().destroy() }
        LocalHost.settle(1)
        stopKoin()
        readKoinAfresh()
        FirebaseApp.clearInstancesForTest() // the app's FirebaseApp ends with its process too
        backend.stop()
        crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }
    }

    /**
     * Launches MainActivity, agrees to the privacy consent when a fresh start asks (unless [agree] is false), then
     * passes the start pop-up through its button (unless [popup] is false), and lets the app settle.
     */
    protected fun launch(seconds: Long = 8, agree: Boolean = true, popup: Boolean = true): MainActivity {
        val start = Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it }
        if (agree) {
            LocalHost.settle(2)
            if (agreeToConsent() && popup) passPopup(start)
        }
        LocalHost.settle(seconds)
        return start.get()
    }

    /** The app started, then led by its own navigation to [route]. */
    protected fun open(route: String): Activity {
        val start = Robolectric.buildActivity(MainActivity::class.java).create().also { launched += it }
        // The host keeps its navigation controller inside its composition; the inspection tables let the test find it.
        val tables = mutableSetOf<CompositionData>()
        start.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).setTag(ComposeR.id.inspection_slot_table_set, tables)
        val activity = start.start().postCreate(null).resume().visible().get()
        LocalHost.settle(2)
        if (agreeToConsent()) passPopup(start)
        navController = tables.firstNotNullOf { navController(it.compositionGroups) }
        navController.navigate(route)
        LocalHost.settle(2)
        return activity
    }

    /** The host's navigation controller, once [open] started the app. */
    protected lateinit var navController: NavHostController

    private fun navController(groups: Iterable<CompositionGroup>): NavHostController? = groups.firstNotNullOfOrNull { group ->
        group.data.filterIsInstance<NavHostController>().firstOrNull() ?: navController(group.compositionGroups)
    }

    /** What the app's graph gives a screen that asks for [T] (a view model gets a saved state and the shared model). */
    protected inline fun <reified T : Any> resolve(): T =
        GlobalContext.get().get { parametersOf(SavedStateHandle(), SharedViewModel()) }

    /** The texts the screen shows now. */
    protected fun screenTexts(activity: Activity): List<String> = texts(semanticsNodes(activity.window.decorView))

    /**
     * Koin's compose locals keep, once read, the Koin of the first app started in this JVM; each test's app starts its
     * own Koin (a phone starts one per process), so their defaults are made to read it afresh.
     */
    private fun readKoinAfresh() {
        val holder = CompositionLocal::class.java.getDeclaredField("defaultValueHolder").apply { isAccessible = true }
        holder.set(LocalKoinApplication, LazyValueHolder { GlobalContext.get() })
        holder.set(LocalKoinScope, LazyValueHolder { GlobalContext.get().getScope("_root_") })
    }
}

/*
 * Drives handleCommand with each NavigationCommand kind against a real NavHostController under
 * Robolectric, then checks the current route and the saved-state entries each command leaves
 * behind. The controller runs on a live activity with a three-route Compose graph that starts at
 * home. The single test issues its commands in sequence, so each step starts from the back stack
 * the previous one left.
 */
package app.navigation2

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import com.brivofen.viewmodel.NavigationCommand
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavigationCommandTest {
    /**
     * setup() takes the activity through create, start and resume, so the controller below gets a
     * lifecycle owner and a ViewModelStore that are already live.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    private val nav = NavHostController(activity).apply {
        setLifecycleOwner(activity)
        setViewModelStore(activity.viewModelStore)
        // The composable entries in the graph below look up a ComposeNavigator in this provider,
        // so it must be added before graph is assigned.
        navigatorProvider.addNavigator(ComposeNavigator())
        graph = createGraph(startDestination = "home") {
            composable("home") {}
            composable("servers") {}
            composable("sign_in") {}
        }
    }

    @Test
    fun routesAndResultsReachTheScreensThatReadThem() {
        handleCommand(NavigationCommand.Route("servers"), nav, activity)
        assertEquals("servers", nav.currentDestination?.route)

        // A result sent back lands on the screen returned to, which reads its own savedStateHandle.
        handleCommand(NavigationCommand.BackWithResult("change_server" to true), nav, activity)
        assertEquals("home", nav.currentDestination?.route)
        assertEquals(true, nav.currentBackStackEntry?.savedStateHandle?.get<Boolean>("change_server"))

        // An argument sent forward is read by the new screen from its previous entry, as NavGraph does.
        handleCommand(NavigationCommand.NavigateWithArgs("sign_in", "home_to_sign_in_email_key" to "a@b.io"), nav, activity)
        assertEquals("sign_in", nav.currentDestination?.route)
        assertEquals("a@b.io", nav.previousBackStackEntry?.savedStateHandle?.get<String>("home_to_sign_in_email_key"))

        // Close pops sign_in, which returns to home, the entry beneath it after the earlier back
        // from servers.
        handleCommand(NavigationCommand.Close, nav, activity)
        assertEquals("home", nav.currentDestination?.route)
    }
}

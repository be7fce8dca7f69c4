/*
 * Builds the root Compose tree of the app. appContent lays out a full-screen Scaffold with a green
 * background, a snackbar slot and a body. The body hands a remembered navigation controller to
 * navHostContent. navHostContent gets its view models from Koin and passes the shared one,
 * together with the controller, to NavGraph. contentLambda wraps appContent so the whole tree can
 * be passed around as a single composable value.
 */
package app.host

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.brivofen.R
import org.koin.androidx.compose.koinViewModel
import viewmodel2.SharedViewModel

object AppComposables {
    @Composable
    fun navHostContent(navHost: NavHostController, padding: PaddingValues) {
        // Resolved only so that its config watchers start; the instance itself is not used
        koinViewModel<HostViewModel>()
        // Koin ties the view model to the current ViewModelStoreOwner, so each recomposition gets
        // the same instance rather than a new one.
        val sharedViewModel = koinViewModel<SharedViewModel>()
        NavGraph(
            navHost,
            sharedViewModel
        )
    }

    @Composable
    fun appContent() {
        val navHostController = rememberNavController() // controls navigation

        // remember keeps one SnackbarHostState across recompositions; without it each
        // recomposition would create a fresh state and lose any snackbar being shown.
        val snackbarHostState = remember { SnackbarHostState() }

        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.elections_green_dark)),
            snackbarHost = {
                snackbarHostContent(snackbarHostState)
            },
            content = { padding ->
                navHostContent(navHostController, padding)
            }
        )

    }

    @Composable
    fun snackbarHostContent(snackbarHostState: SnackbarHostState) {
        SnackbarHost(hostState = snackbarHostState)
    }

    val contentLambda: @Composable () -> Unit = {
        appContent()
    }


}

/*
 * Builds the debug panel screen by passing the navigation controller, a Koin-supplied
 * EnvironmentViewModel and DebugPanelLambdas.contentLambda to composeBaseScreen.
 */
package app.debug.panel2

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.navigation2.composeBaseScreen
import org.koin.androidx.compose.koinViewModel

@Composable
fun DebugPanelScreen(
    navController: NavHostController,
) = composeBaseScreen(
    navController = navController,
    viewModel = koinViewModel<EnvironmentViewModel>(),
    render = DebugPanelLambdas.contentLambda,
)

/*
 * Renders the tech screen by handing navigation, a TechViewModel and a lambda from
 * TechScreenSingletons to composeBaseScreen.
 */
package feature.tech

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.navigation2.composeBaseScreen
import org.koin.androidx.compose.koinViewModel

@Composable
fun TechScreen(
    navController: NavHostController,
    viewModel: TechViewModel = koinViewModel()
) {

    composeBaseScreen(navController, viewModel, TechScreenSingletons.getTechScreenLambda())
}

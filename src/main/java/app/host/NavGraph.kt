/*
 * Builds the app's Compose navigation graph. NavGraph hosts a NavHost that maps each string route
 * and its typed path arguments to a screen composable, starting at the splash route. Every
 * destination first asks the host activity for landscape orientation through
 * setActivityOrientation and then draws its screen. A few routes pass values between screens
 * through the savedStateHandle of the current or previous back stack entry, then reset those
 * values in SideEffect blocks once composition finishes. The home route also receives
 * restartApplication, which relaunches the launch activity in a fresh task and ends the process.
 */
package app.host

import account.ui.showMenuScreen
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.activity.compose.LocalActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import app.rallevel.all.AllAppsScreen
import app.auth.resetpassword.ResetPasswordScreen
import app.contact.FaqScreen
import app.debug.panel2.DebugPanelScreen
import app.event.HomeScreen
import app.exceptions.RalleVelScreen
import app.geolocation.ConnectPermissionScreen
import app.home.SubscriptionScreen
import app.importconfig.ImportScreen
import app.navigation.AuthSuccessDestination
import app.privacy.policyScreen
import app.rename.RenameScreen
import app.servers.ui.ServersScreen
import app.settings.SettingsScreen
import app.signup.SignUpScreen
import app.splash.splashScreen
import app.web.view.WebViewScreen
import feature.about.AboutScreen
import feature.tech.TechScreen
import feedback.RateScreen
import signin.signInScreen
import viewmodel2.SharedViewModel

/**
 * When activity is null, the safe calls make both branches do nothing. Each destination calls this
 * from its content lambda, so the request is repeated every time that content recomposes.
 */
private fun setActivityOrientation(activity: Activity?, isLandscape: Boolean) {
    if (isLandscape) {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    } else {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

/**
 * navController defaults to a controller remembered in this composition, so a caller that passes
 * its own can drive navigation from outside. sharedViewModel is handed only to the servers, home
 * and settings screens.
 */
@Composable
fun NavGraph(
    navController: NavHostController = rememberNavController(),
    sharedViewModel: SharedViewModel,
) {

    // The cast requires the composition to run inside an AppCompatActivity; a null LocalActivity
    // or any other Activity type throws here before any route is set up.
    val activity = LocalActivity.current as AppCompatActivity

    NavHost(
        navController = navController,
        startDestination = "splash_screen_route/{from_consent_key}") {

        composable(
            route = "splash_screen_route/{from_consent_key}",
            arguments = listOf(
                navArgument("from_consent_key") {
                    // from_consent_key is parsed as a Boolean and falls back to false when no
                    // value is supplied, so the splash route can open without it.
                    type = NavType.BoolType
                    defaultValue = false
                },
            )
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            splashScreen(navController, true)
        }

        composable(
            route = "servers_screen_route"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            ServersScreen(navController, sharedViewModel, true)
        }

        composable(
            route = "sign_in_screen_route/{success_signin_direction}/{sign_up_to_sign_in_email_key}",
            arguments = listOf(
                navArgument("success_signin_direction") {
                    // EnumType parses this segment by constant name, so the text must match one of
                    // the AuthSuccessDestination names exactly.
                    type = NavType.EnumType(AuthSuccessDestination::class.java)
                },
                navArgument("sign_up_to_sign_in_email_key") {
                    // Declared nullable, so a navigation to this route may leave the email segment
                    // empty.
                    type = NavType.StringType
                    nullable = true
                },
            )
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)

            // The email handed to the screen comes from the previous entry's savedStateHandle
            // under home_to_sign_in_email_key, not from the path argument declared above. It is
            // null when no previous entry exists or the key was never set.
            val email =
                navController.previousBackStackEntry?.savedStateHandle?.get<String>("home_to_sign_in_email_key")
            signInScreen(navController = navController, email, true)

            SideEffect { navController.currentBackStackEntry?.savedStateHandle?.set(
                "home_to_sign_in_email_key",
                ""
            ) }

            // This clears the entry that was read above, so the original email cannot reach
            // signInScreen again on recomposition.
            SideEffect { navController.previousBackStackEntry?.savedStateHandle?.set(
                "home_to_sign_in_email_key",
                ""
            ) }
        }

        composable(
            route = "policy_screen_route"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            policyScreen(navController, true)
        }

        composable(
            route = "rate_screen_route"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            RateScreen(navController, isSheet = true)
        }

        composable(
            route = "connect_permission_screen_route"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            ConnectPermissionScreen(navController, true)
        }

        composable(
            route = "sign_up_screen_route/{success_signin_direction}",
            arguments = listOf(
                navArgument("success_signin_direction") {
                    // Takes the same enum argument as the sign-in route but no email segment.
                    type = NavType.EnumType(AuthSuccessDestination::class.java)
                },
            )
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            SignUpScreen(navController, true)
        }

        composable(
            route = "reset_password_screen_route"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            // The restore email is read from the previous entry and never cleared here, so it
            // stays available for as long as that entry stays on the stack. It is null when the
            // key is unset.
            val email =
                navController.previousBackStackEntry?.savedStateHandle?.get<String>("sign_in_to_restore_email_key")
            ResetPasswordScreen(navController, email, true)
        }

        composable(
            route = "app_exceptions"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            RalleVelScreen(navController, true)
        }

        composable(
            route = "all_app_exceptions"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            AllAppsScreen(navController, true)
        }

        // Both arguments are non-nullable strings without defaults, so a navigation must fill both
        // segments to match this route.
        composable(
            route = "import_config_screen_route/{import_config_arg_id}/{import_config_arg_filename}",
            arguments = listOf(
                navArgument("import_config_arg_id") { type = NavType.StringType },
                navArgument("import_config_arg_filename") { type = NavType.StringType },
            )
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            ImportScreen(navController)
        }

        composable(
            route = "rename_config_screen_route/{rename_config_screen_arg_id}",
            arguments = listOf(navArgument("rename_config_screen_arg_id") { type = NavType.StringType })
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            RenameScreen(navController)
        }

        composable(
            route = "menu_screen_route",
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)

            showMenuScreen(navController, true)
        }

        composable(
            route = "home_screen_route/{home_screen_arg_key}",
            arguments = listOf(
                navArgument("home_screen_arg_key") {
                    type = NavType.StringType
                },
            )
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)

            // Both flags are read from this entry's own handle and default to false when unset.
            // For example, if a caller stored change_server = true, the first composition passes
            // true, and the SideEffect below resets it, so later recompositions pass false.
            // repeat_asking_permission is not reset here and keeps its last stored value.
            val repeatAskingPermission = navController.currentBackStackEntry
                ?.savedStateHandle
                ?.get<Boolean>("repeat_asking_permission") ?: false
            val changeServer = navController.currentBackStackEntry
                ?.savedStateHandle
                ?.get<Boolean>("change_server") ?: false
            // Read from the previous entry and defaults to an empty string; the SideEffect at the
            // end of this destination clears it after the first composition.
            val openHomeScreen = navController.previousBackStackEntry
                ?.savedStateHandle
                ?.get<String>("open_home_screen_key") ?: ""

            // restartApp is a lambda, so the restart happens only when HomeScreen invokes it,
            // never during composition.
            HomeScreen(
                navController = navController,
                sharedViewModel = sharedViewModel,
                repeatAskingPermission = repeatAskingPermission,
                changeServer = changeServer,
                openHomeScreenKey = openHomeScreen,
                restartApp = { restartApplication(activity) },
                isLandscape = true
            )

            // Runs after HomeScreen has received the current flag values, which makes
            // change_server a one-shot signal.
            SideEffect { navController.currentBackStackEntry?.savedStateHandle?.set(
                key = "change_server",
                value = false
            ) }

            // Resets the previous entry's key so a later recomposition does not open the same home
            // screen target again.
            SideEffect { navController.previousBackStackEntry?.savedStateHandle?.set(
                key = "open_home_screen_key",
                value = ""
            ) }
        }

        composable(
            route = "faq_screen_route"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            FaqScreen(navController, true)
        }

        composable(
            route = "tech_screen_route"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            TechScreen(navController)
        }

        composable(
            route = "settings_screen_route"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            SettingsScreen(navController, sharedViewModel, true)
        }

        composable(
            route = "subscription_screen_route"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            SubscriptionScreen(navController, true)
        }

        composable(
            route = "about_screen_route"
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            AboutScreen(navController, splitWidth = true)
        }

        composable(
            route = "web_view_route/{web_view_url_key}/{web_view_redirect_url_key}",
            arguments = listOf(
                navArgument("web_view_url_key") {
                    type = NavType.StringType
                },
                navArgument("web_view_redirect_url_key") {
                    // Only the redirect URL may be null; the main URL segment is required.
                    type = NavType.StringType
                    nullable = true
                },
            )
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            WebViewScreen(navController)
        }

        composable(
            route = "debug_panel_screen_route",
            deepLinks = listOf(
                navDeepLink {
                    // This route can also be reached from a URI that matches this pattern, in
                    // addition to navigation by its route name.
                    uriPattern = "brivofen://screennavigation/debugpanel"
                }
            ),
        ) { backStackEntry ->
            setActivityOrientation(activity, isLandscape = true)
            DebugPanelScreen(navController)
        }
    }
}

/**
 * Looks up the package's launch intent and wraps its component in a restart-task intent, which
 * clears the existing task. It starts that intent and then exits the process with status 0. The !!
 * throws if the package has no launch intent.
 */
private fun restartApplication(currentActivity: AppCompatActivity) {
    // Get the package manager to retrieve the launch intent of your application
    val packageManager = currentActivity.packageManager

    val intent = packageManager
        .getLaunchIntentForPackage(currentActivity.packageName)!!

    // Create a new intent to restart the activity
    val restartIntent = Intent.makeRestartActivityTask(intent.component)

    // Restricts the restart intent to this app's own package.
    restartIntent.setPackage(currentActivity.packageName)

    // Start the activity
    currentActivity.startActivity(restartIntent)

    // Terminate the current instance of the app
    Runtime.getRuntime().exit(0)
}

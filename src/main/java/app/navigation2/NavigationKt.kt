/*
 * Connects a state-holding view model to a Compose screen and turns the view model's navigation
 * commands into NavController or Activity actions. composeBaseScreen collects the view model's
 * events and passes each one through handleCommand to navigateTo. It also renders the current
 * state, and when that state is Error it shows an error snack whose dismissal puts the state back
 * to Ready with the same data. navigateTo needs a non-null Activity, and without one every command
 * is dropped. Results pass between screens as key/value pairs written into a back stack entry's
 * SavedStateHandle before navigating or popping.
 */
package app.navigation2

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.core.net.toUri
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import com.brivofen.viewmodel.NavigationCommand
import com.vpnplanet.free.uikit.R
import kotlinx.coroutines.flow.collectLatest
import app.logging.Crashlytics as AppLogger
import snackbar.SnackError
import snackbar.rememberSnackState
import viewstate.AboutStateHolder
import viewstate.ResourceException
import viewmodel2.EventHandler
import viewmodel2.StateViewModel
import kotlin.system.exitProcess

/**
 * Renders a screen from the view model's state and, while the screen stays in composition, routes
 * the view model's events to navigation.
 */
@Composable
fun <S, E> composeBaseScreen(
    navController: NavHostController,
    viewModel: StateViewModel<S, E>,
    render: @Composable (AboutStateHolder<S>, EventHandler<E>) -> Unit,
) {
    val activity = LocalActivity.current
    // Keyed on Unit, so the collector starts once when the screen enters composition and is not
    // restarted by recomposition.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { handleCommand(it, navController, activity) }
    }
    // collectAsState makes each state change recompose this function, so render always gets the
    // newest holder.
    val state = viewModel.state.collectAsState()
    val snackState = rememberSnackState()
    val uiState = readState(state)
    // Content is rendered for every state, Error included, and the snack is composed after it.
    render.invoke(uiState, viewModel.eventHandler)
    // Only an Error state goes on to build the error text and show the snack.
    if (uiState !is AboutStateHolder.Error) return

    val error = uiState.throwable
    // A ResourceException supplies a string resource id. Any other throwable uses its message, and
    // the generic string covers a null throwable or a null message.
    val errorText =
        if (error is ResourceException) {
            stringResource(error.resId)
        } else {
            error?.message ?: stringResource(R.string.generic_error)
        }

    // Keyed on the throwable, so the log lines are written once for each distinct error, not on
    // every recomposition.
    LaunchedEffect(error) {
        AppLogger.logMessage("Screen: Expected UI Exception: [$error]")
        AppLogger.logMessage("Screen: Expected UI error: [${error?.cause?.message}] [$errorText]")
    }
    snackState.showSnack("", errorText)
    // The onFinish lambda is remembered per view model, so SnackError gets the same instance
    // across recompositions.
    SnackError(
        state = snackState,
        onFinish = remember(viewModel) { { dismissError(viewModel) } },
        errorType = uiState.severity,
    )
}

/**
 * The JvmName is needed because this receiver form has the same JVM parameter list as the
 * top-level function it calls.
 */
@Composable
@JvmName("composeBaseScreenOn")
fun <S, E> NavHostController.composeBaseScreen(
    viewModel: StateViewModel<S, E>,
    render: @Composable (AboutStateHolder<S>, EventHandler<E>) -> Unit,
) = composeBaseScreen(this, viewModel, render)

private fun <S> readState(state: State<AboutStateHolder<S>>): AboutStateHolder<S> = state.value

/**
 * Runs when the snack finishes; updateState passes in the current holder and stores the one
 * returned.
 */
private fun <S, E> dismissError(viewModel: StateViewModel<S, E>) {
    viewModel.updateState { toRetryState(it) }
}

/**
 * Dismissing keeps the current data and leaves Error, so the snack is not composed again.
 */
private fun <S> toRetryState(it: AboutStateHolder<S>): AboutStateHolder<S> =
    AboutStateHolder.Ready(it.data)

fun handleCommand(
    command: NavigationCommand,
    controller: NavController,
    activity: Activity?,
) {
    navigateTo(command, controller, activity)
}

/**
 * Errors from starting the activity are logged and not rethrown. For example, an ACTION_VIEW with
 * a "mailto" scheme is not a web link, so it is copied, limited to this app's package, and starts
 * only if one of this app's activities resolves it.
 */
private fun startExternalIntent(
    intent: Intent,
    context: Context,
) {
    // Web links open as they are, shares go through a chooser, anything else stays inside this app.
    val isWebLink =
        intent.action == Intent.ACTION_VIEW &&
            intent.data?.scheme in
            listOf(
                "http",
                "https",
            )
    val isSend = intent.action == Intent.ACTION_SEND
    val launchIntent =
        when {
            isWebLink -> intent
            // The null argument gives the chooser no title.
            isSend -> Intent.createChooser(intent, null)
            else ->
                Intent(intent).apply {
                    // Copying leaves the command's own intent unchanged.
                    this.setPackage(context.packageName)
                }
        }
    try {
        // If nothing resolves the intent, nothing starts and nothing is logged.
        startActivityIfResolvable(context, launchIntent)
    } catch (e: Exception) {
        AppLogger.logMessage("Intent failed: ${e.message}")
    }
}

private fun navigateTo(
    command: NavigationCommand,
    controller: NavController,
    activity: Activity?,
) {
    // Every branch below needs the Activity, either directly or as a Context.
    val currentActivity = activity ?: return
    when (command) {
        is NavigationCommand.Back -> {
            // With no previous entry the current screen is the root of the graph's stack, so Back
            // closes the activity and those below it in the task instead of popping.
            if (controller.previousBackStackEntry == null) {
                AppLogger.logMessage("Navigation: FINISH")
                currentActivity.finishAffinity()
            } else {
                controller.popBackStack()
            }
        }

        is NavigationCommand.Navigate -> {
            // A result goes to the entry navigated from, which the new screen sees as its previous.
            command.result?.let { controller.currentBackStackEntry?.savedStateHandle?.set(it.key, it.value) }
            controller.navigate(command.route)
        }

        is NavigationCommand.Finish -> {
            AppLogger.logMessage("Navigation: FINISH")
            currentActivity.finishAffinity()
        }

        is NavigationCommand.BackWithResult -> {
            // At the root the result has no screen to go to and is dropped.
            if (controller.previousBackStackEntry == null) {
                currentActivity.finishAffinity()
            } else {
                // The result is set before popping, so the screen returned to reads it from its
                // own SavedStateHandle.
                controller.previousBackStackEntry
                    ?.savedStateHandle
                    ?.set(command.result.key, command.result.value)
                controller.popBackStack()
            }
        }

        is NavigationCommand.ClearAndNavigate -> {
            controller.navigate(command.route) {
                clearBackStack(this)
            }
        }

        is NavigationCommand.PopToHome -> {
            // Pops back to home and keeps it; if home is not on the stack, popBackStack returns
            // false and nothing changes.
            controller.popBackStack("home_screen_route/{home_screen_arg_key}", false)
        }

        is NavigationCommand.NavigateWithResult -> {
            // The result is written to both the screen being left and the one before it; after
            // navigate, the new screen sees the first of these as its previous entry.
            controller.currentBackStackEntry
                ?.savedStateHandle
                ?.set(command.result.key, command.result.value)
            controller.previousBackStackEntry
                ?.savedStateHandle
                ?.set(command.result.key, command.result.value)
            controller.navigate(command.route)
        }

        is NavigationCommand.NavigateWithResultAndPopHome -> {
            controller.currentBackStackEntry
                ?.savedStateHandle
                ?.set(command.result.key, command.result.value)
            controller.previousBackStackEntry
                ?.savedStateHandle
                ?.set(command.result.key, command.result.value)
            // Everything above home is removed and home stays, so the new route sits directly on
            // top of home.
            controller.navigate(command.route) {
                popUpToHome(this)
            }
        }

        is NavigationCommand.NavigateReplacingCurrent -> {
            // Example: a stack of [home, a] with target b becomes [home, b], because popping up to
            // a inclusive removes a before b is pushed.
            val currentRoute = controller.currentDestination?.route
            if (currentRoute != null) {
                controller.navigate(command.route) {
                    popUpToRoute(currentRoute, this)
                }
            } else {
                // With no current route there is nothing to replace, so this is a plain push.
                controller.navigate(command.route)
            }
        }

        is NavigationCommand.External -> {
            startExternalIntent(command.intent, currentActivity)
        }

        is NavigationCommand.Restart -> {
            val intent =
                currentActivity.packageManager.getLaunchIntentForPackage(currentActivity.packageName)
            // The restart intent clears the task and starts the launch activity, then exitProcess
            // ends this process so the app comes back fresh.
            currentActivity.startActivity(Intent.makeRestartActivityTask(intent?.component))
            exitProcess(0)
        }

        NavigationCommand.AmazonSubscriptions -> {
            val intent =
                Intent(Intent.ACTION_VIEW).apply {
                    data = "https://www.amazon.com/appstoresubscriptions".toUri()
                }
            // The subscriptions page opens only if some installed app can view it.
            startActivityIfResolvable(currentActivity, intent)
        }

        NavigationCommand.HuaweiSubscriptions -> {
            // Pinning the store's package means startActivity throws when that store is missing,
            // and the catch then falls back to the store's web page.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = "appmarket://details?id=${currentActivity.packageName}".toUri()
                setPackage("com.huawei.appmarket")
            }
            try {
                currentActivity.startActivity(intent)
            } catch (e: Throwable) {
                startActivityIfResolvable(
                    currentActivity,
                    Intent(Intent.ACTION_VIEW, "https://appgallery.huawei.com/".toUri())
                )
            }
        }

        NavigationCommand.GoogleSubscriptions -> {
            // Also pinned to a store package; if launching fails, the command does nothing.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = "https://play.google.com/store/account/subscriptions".toUri()
                setPackage("com.android.vending")
            }
            try {
                currentActivity.startActivity(intent)
            } catch (_: Throwable) {
            }
        }
    }
}

/**
 * key and value let a result pair read as a named key/value instead of first/second.
 */
private val Pair<String, Any?>.key: String get() = first

private val Pair<String, Any?>.value: Any? get() = second

private fun clearBackStack(builder: NavOptionsBuilder) {
    builder.popUpTo(0)
}

private fun popUpToHome(builder: NavOptionsBuilder) {
    // Home stays on the stack, because the pop is exclusive.
    builder.popUpTo("home_screen_route/{home_screen_arg_key}") { popUpToExclusive(this) }
}

private fun popUpToExclusive(builder: PopUpToBuilder) {
    builder.inclusive = false
}

private fun popUpToRoute(
    currentRoute: String,
    builder: NavOptionsBuilder,
) {
    // Inclusive, so the current route's entry is removed as well.
    builder.popUpTo(currentRoute) { popUpToInclusive(this) }
}

private fun popUpToInclusive(builder: PopUpToBuilder) {
    builder.inclusive = true
}

private fun startActivityIfResolvable(
    context: Context,
    intent: Intent,
) {
    // Checking resolution first avoids the exception startActivity throws when no activity
    // matches; an unresolved intent is skipped without notice.
    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(intent)
    }
}

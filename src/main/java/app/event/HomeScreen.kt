/*
 * Draws the home screen and links its signals to HomeViewModel. One-shot inputs are handed with
 * onEvent to effect objects inside LaunchedEffect blocks. These inputs are the screen's parameters
 * and the booleans that the menu and server list leave in the back stack entry's saved state; the
 * saved keys are then set back to false. Lifecycle state changes rerun the permission-revocation,
 * resume and connection-check effects. When state.askedVpnPermission turns true, the system VPN
 * consent is asked for and the answer returns through onVpnPermissionResult. ReviewViewModel owns
 * the rate sheet: home only passes its request across by setting that flag there and clearing its
 * own.
 */
package app.event

import android.app.Activity
import android.content.pm.PackageManager
import android.net.VpnService
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import app.review.AppReviewEvent
import app.review.ReviewViewModel
import app.ui.ActivityHolder
import app.ui.rateprompt.WatchAdsSheet
import app.settings.ProtocolChangeDialog
import app.uikit.navigation.CheckUpdateSnackBar
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.welvalin.RateAppSheet
import com.vpnplanet.free.uikit.R
import org.koin.core.parameter.parametersOf
import home.banner.BannerView
import ui.utils.rememberWindowSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.config2.RemoteConfig
import app.home.components.HomeContent
import app.navigation2.composeBaseScreen
import com.brivofen.viewmodel.NavigationCommand
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import viewmodel2.SharedViewModel

@Composable
fun HomeScreen(
    navController: NavHostController,
    sharedViewModel: SharedViewModel,
    repeatAskingPermission: Boolean,
    changeServer: Boolean,
    openHomeScreenKey: String,
    restartApp: () -> Unit,
    isLandscape: Boolean,
) {
    val viewModel = koinViewModel<HomeViewModel>()
    // Unlike HomeViewModel, which comes from Koin, TimerViewModel is built by the default
    // viewModel() factory, so it must be constructible by that factory.
    val timerViewModel: TimerViewModel = viewModel()
    val globalConfig = koinInject<RemoteConfig>()
    // Time earned by a rewarded ad: as long as an ad-earned connection.
    LaunchedEffect(Unit) { viewModel.observeTimerActions(sharedViewModel.timerActions, globalConfig.adsConnectionTimeout) }
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // collectAsState turns lifecycle changes into recompositions, which rerun the effect keyed on
    // lifecycleState.value below.
    val lifecycleState = lifecycle.currentStateFlow.collectAsState()
    // The cast requires the host to be an AppCompatActivity; ActivityHolder wraps it as the Koin
    // parameter for ReviewViewModel.
    val activity = LocalActivity.current as AppCompatActivity
    val reviewViewModel = koinViewModel<ReviewViewModel> { parametersOf(ActivityHolder(activity)) }
    // The results the menu and the server list leave when they close.
    val results = navController.currentBackStackEntry?.savedStateHandle
    // A missing handle or key reads as false, so a visit with no left result triggers nothing.
    val menuDismissed = results?.get<Boolean>("menu_collapsed") ?: false
    val backFromServers = results?.get<Boolean>("back_from_servers") ?: false

    composeBaseScreen(navController, viewModel) { stateHolder, onEvent ->
        val state = stateHolder.data

        // After the explainer screen asked for it, the connect click is repeated on start.
        LaunchedEffect(Unit) {
            // FEATURE_LEANBACK is the Android TV feature flag; it goes to the startup effect
            // together with the repeat request.
            val isOnTv = context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
            StartupEventEffect(onEvent, isOnTv, repeatAskingPermission)(this)
            // The flag is used once; later returns to home must not click connect again.
            if (repeatAskingPermission) {
                navController.currentBackStackEntry?.savedStateHandle?.set("repeat_asking_permission", false)
            }
        }
        // Keyed on changeServer, so the effect runs on first composition and again whenever the
        // parameter changes.
        LaunchedEffect(changeServer) { EmitFirstEventEffect(changeServer, onEvent)(this) }
        // Resetting the saved key after the effect means a later recomposition reads false instead
        // of the stale true.
        LaunchedEffect(menuDismissed) { EmitSecondEventEffect(menuDismissed, onEvent)(this); results?.set("menu_collapsed", false) }
        LaunchedEffect(backFromServers) { EmitThirdEventEffect(backFromServers, onEvent)(this); results?.set("back_from_servers", false) }
        // openHomeScreenKey acts as a trigger: each new key value reruns the continue-action
        // effect.
        LaunchedEffect(openHomeScreenKey) { ContinueActionEffect(openHomeScreenKey, onEvent)(this) }
        // These three are invoked in this order on each lifecycle state change, the last one
        // receiving restartApp.
        LaunchedEffect(lifecycleState.value) {
            RevokePermissionEffect(stateHolder, onEvent, lifecycleState)(this)
            ResumedEventEffect(onEvent, lifecycleState)(this)
            ConnectionCheckEffect(stateHolder, restartApp)(this)
        }
        // Both observers start once per composition of the screen and get the lifecycle together
        // with the view model.
        LaunchedEffect(Unit) { LifecycleSignInObserver(lifecycle, viewModel)(this) }
        LaunchedEffect(Unit) { LifecycleSignInResultObserver(lifecycle, viewModel)(this) }
        // Home's request opens the review's rate sheet.
        LaunchedEffect(state.rateAppSheetVisibility) {
            if (state.rateAppSheetVisibility) {
                // Clearing home's flag right after lets a later request change the key from false
                // to true and run this effect again; left true, a second request would go unseen.
                reviewViewModel.updateStateVariant { it.copy(rateAppSheetVisibility = true) }
                viewModel.updateStateVariant { it.copy(rateAppSheetVisibility = false) }
            }
        }

        // The system VPN consent; a refusal opens the explainer, which can ask again.
        val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only RESULT_OK counts as consent; a dismissed system dialog returns RESULT_CANCELED
            // and is handled as a refusal.
            val granted = it.resultCode == Activity.RESULT_OK
            viewModel.onVpnPermissionResult(granted)
            if (!granted) viewModel.navigate(NavigationCommand.Navigate("connect_permission_screen_route"))
        }
        LaunchedEffect(state.askedVpnPermission) {
            if (state.askedVpnPermission) {
                // VpnService.prepare returns null when the app already holds VPN consent, so no
                // dialog is shown and the grant is reported directly.
                val intent = VpnService.prepare(context)
                if (intent == null) viewModel.onVpnPermissionResult(true) else permissionLauncher.launch(intent)
            }
        }

        LaunchedEffect(state.connectionStartedAt, state.connectionAvailableDuration) {
            // connectionStartedAt is -1 while not connected, because provideConnectionStatus sets
            // it only for a Connected status.
            timerViewModel.update(state.connectionStartedAt, state.connectionAvailableDuration)
        }

        // Each is updated on recomposition, which every new state brings.
        val selectedServer = rememberUpdatedState(state.selectedServer)
        val connectionState = rememberUpdatedState(state.connectionState)
        val isPremium = rememberUpdatedState(state.isPremium)
        val protocol = rememberUpdatedState(state.protocol)
        val city = rememberUpdatedState(state.connectionCity)
        val duration = rememberUpdatedState(state.connectionAvailableDuration)
        // Change IP needs all three conditions: premium, connected, and the selected server marked
        // for it. A null server gives false.
        val allowChangeIp = rememberUpdatedState(
            state.isPremium && state.connectionState == ConnectionState.Connected &&
                state.selectedServer?.ipChangeAvailable == true
        )

        // Remembered so the same FrameLayout is handed to BannerView across recompositions.
        val bannerFrame = remember { FrameLayout(context) }
        // The screen width in dp serves both as the ad width and as the screen width.
        val screenWidth = LocalConfiguration.current.screenWidthDp
        Column {
        NavigationBar(
            style = NavigationLabel.WithLogo(testId = "id_home_toolbar_logo"),
            leadingIcon = NavigationIcon("id_home_toolbar_menu", R.drawable.ic_menu, R.color.menu_icon_tint) {
                viewModel.navigate(NavigationCommand.Navigate("menu_screen_route"))
            },
        )
        // Closing clears appUpdate in state, which hides the snackbar until appUpdate is set
        // again.
        CheckUpdateSnackBar(
            visible = state.appUpdate != null,
            onDownloadClick = { state.appUpdate?.let { viewModel.navigate(NavigationCommand.External(Intent(Intent.ACTION_VIEW, Uri.parse(it.url)))) } },
            onClose = { viewModel.updateStateVariant { it.copy(appUpdate = null) } },
            interactive = true,
        )
        // weight(1f) gives the content all the height left between the bars above and the banner
        // below.
        Box(Modifier.weight(1f)) {
        // The values go in as State objects from rememberUpdatedState, so HomeContent always reads
        // the latest one when it reads them.
        HomeContent(
            selectedServer = selectedServer,
            connectionState = connectionState,
            isPremium = isPremium,
            protocol = protocol,
            onSelectServerClick = { viewModel.navigate(NavigationCommand.Navigate("servers_screen_route")) },
            connectionClick = { onEvent(UiEvent.ClickConnection) },
            allowChangeIp = allowChangeIp,
            changeIp = viewModel::changeIp,
            removeAds = { viewModel.navigate(NavigationCommand.Navigate("subscription_screen_route")) },
            finish = timerViewModel::finish,
            startTimer = StartTimerReference(timerViewModel),
            thresholdReached = timerViewModel.thresholdReached.collectAsState(),
            formattedTime = timerViewModel.formattedTime.collectAsState(),
            connectionAvailableDuration = duration,
            enabled = isLandscape,
            onProtocolSelected = { viewModel.connectWithProtocol(it.id) },
            protocols = state.protocols,
            city = city,
        )
        }
        // The load and stop callbacks go to the view model, which starts its BannerPoller or stops
        // it and destroys the router's ad.
        BannerView(
            bannerStatus = state.bannerStatus,
            stubVariant = 0,
            hideBanner = state.isPremium,
            frameLayout = bannerFrame,
            adWidth = screenWidth,
            screenWidth = screenWidth,
            loadBanner = viewModel::loadBanner,
            stopBanner = viewModel::stopBanner,
            goPremium = { viewModel.navigate(NavigationCommand.Navigate("subscription_screen_route")) },
            windowType = rememberWindowSize().widthInfo,
        )
        }
        // The rate sheet renders from ReviewViewModel's own state; yes sends positive feedback
        // first and then the close request.
        composeBaseScreen(navController, reviewViewModel) { review, onReviewEvent ->
            RateAppSheet(
                musVisible = review.data.rateAppSheetVisibility,
                onYes = { onReviewEvent(AppReviewEvent.PositiveFeedbackRequested); onReviewEvent(AppReviewEvent.CloseRateAppSheetRequested) },
                onNot = { onReviewEvent(AppReviewEvent.NegativeFeedbackRequested) },
                onClose = { onReviewEvent(AppReviewEvent.CloseRateAppSheetRequestedWithResult) },
            )
        }
        // Yes opens the server list; no and close both only hide the sheet by clearing its flag in
        // home state.
        WatchAdsSheet(
            isVisible = state.watchAdsForServerAccessVisibility,
            onYes = { viewModel.navigate(NavigationCommand.Navigate("servers_screen_route")) },
            onNot = { viewModel.updateStateVariant { it.copy(watchAdsForServerAccessVisibility = false) } },
            onClose = { viewModel.updateStateVariant { it.copy(watchAdsForServerAccessVisibility = false) } },
        )
        // While connected, a protocol picked on home waits for the user's word: it reconnects.
        state.newSelectedProtocol?.let { protocol ->
            ProtocolChangeDialog(onConfirm = { viewModel.connectWithProtocol(null); viewModel.applyProtocol(protocol) }) {
                // Both confirm and dismiss call connectWithProtocol with null; only confirm then
                // calls applyProtocol with the picked protocol.
                viewModel.connectWithProtocol(null)
            }
        }
    }
}

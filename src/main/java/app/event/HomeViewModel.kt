/*
 * Holds the home screen state and turns connect-button clicks into VPN engine actions. On IO, init
 * collects flows for protocol, geolocation, selected server, account and connection config, passes
 * engine events to setError, and checks for an app update. A click does not call the engine
 * directly: onConnectionClick writes a ClickBrowser request into state, and four collectors
 * started in init each wait for one request type, reset it to Empty, then connect, disconnect,
 * cancel or change server. A server change sets reconnectAfterDisconnect, and
 * provideConnectionStatus turns the next Disconnected status into a connect() to the selected
 * server. The premium status is also written into the engine's global config.
 */
package app.event

import account.Account
import ads.AdsRouter
import ads.loader.AuthGateway
import ads.core.TimerAction
import android.widget.FrameLayout
import androidx.lifecycle.viewModelScope
import app.ads3.BannerPoller
import kotlinx.coroutines.launch
import app.config2.RemoteConfig
import app.feedbackapi.FeedbackView
import app.logging.Crashlytics as EventLogger
import app.navigation.AuthSuccessDestination
import app.navigation.NavigationRoutes
import app.update.AppUpdateUseCase
import app.version.UpdateType
import app.webdata.AccountFeature
import app.server.Server
import app.mapping.entities.toRemoteModel
import app.server.ServerFeature
import app.vpn.VpnPermission
import app.vpn3.VpnRepository
import com.brivofen.viewmodel.NavigationCommand
import geolocation.GeolocationFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import model2.ConnectionConfigEntity
import model2.AppStatus
import model2.Geolocation
import model2.VpnAction
import model2.VpnProtocol
import payment.SignInController
import payment.SignInIntent
import payment.SignInResult
import viewmodel2.StateViewModel
import viewstate.AboutStateHolder
import vpnfeatures.VpnConnectionConfigFeature
import vpnfeatures.VpnFeature
import vpnfeatures.VpnGlobalConfigFeature

/**
 * The home screen: connection status, selected server and protocol, and the connect button's
 * actions carried out by the VPN engine.
 */
class HomeViewModel(
    private val vpnFeature: VpnFeature,
    val protocolRepository: VpnRepository,
    private val geolocationFeature: GeolocationFeature,
    private val serverFeature: ServerFeature,
    private val adsRouter: AdsRouter,
    remoteConfig: RemoteConfig,
    private val accountFeature: AccountFeature,
    private val authGateway: AuthGateway,
    connectionConfigFeature: VpnConnectionConfigFeature,
    private val globalConfigFeature: VpnGlobalConfigFeature,
    private val feedbackView: FeedbackView,
    appUpdateUseCase: AppUpdateUseCase,
    val signInController: SignInController,
) : StateViewModel<State, UiEvent>(
    AboutStateHolder.Content(
        State(
            permissionIsGranted = VpnPermission.isPermissionGranted(),
            // A free session's length; the engine's service ignores it for premium.
            connectionAvailableDuration = remoteConfig.freeConnectionTimeout,
        )
    )
) {

    val viewState: StateFlow<AboutStateHolder<State>> get() = uiState

    /** Set when the server was changed while connected; the next disconnect reconnects. */
    @Volatile
    private var reconnectAfterDisconnect = false

    /**
     * The poller is given viewModelScope, so work it launches there ends when the view model is
     * cleared; loading and results go through AdsRouter.
     */
    private val bannerPoller = BannerPoller(viewModelScope, loadBanner = adsRouter::renderBanner, action = adsRouter::bannerResult)

    init {
        // With ads enabled, the banner status starts as Error before any load; with ads off it
        // keeps its initial value.
        launchOnDispatcher(Dispatchers.IO) { if (adsRouter.adsEnabled()) updateStateVariant { it.copy(bannerStatus = BannerStatus.Error) } }
        launchOnDispatcher(Dispatchers.IO, ObserveStateCoroutine(this))
        launchOnDispatcher(Dispatchers.IO) {
            protocolRepository.selectedProtocol().collect(ProtocolProviderRef(this@HomeViewModel))
        }
        launchOnDispatcher(Dispatchers.IO) {
            geolocationFeature.observeGeolocation().collect(GeoInfoProviderRef(this@HomeViewModel))
        }
        launchOnDispatcher(Dispatchers.IO) {
            serverFeature.observeSelectedServer().collect(SelectedServerProviderRef(this@HomeViewModel))
        }
        launchOnDispatcher(Dispatchers.IO) {
            vpnFeature.events.collect { setError(it) }
        }
        launchOnDispatcher(Dispatchers.IO) { accountFeature.getAccount().collect(AccountProviderRef(this@HomeViewModel)) }
        // The account flow is collected twice, in two separate coroutines with separate
        // collectors: one for the e-mail, one for premium status.
        launchOnDispatcher(Dispatchers.IO) { accountFeature.getAccount().collect(PremiumStatusUpdaterRef(this@HomeViewModel)) }
        launchOnDispatcher(Dispatchers.IO) {
            connectionConfigFeature.connectionConfigFlow().onEach(SelectedNodeLogCoroutine()).collect(ConnectionConfigProviderRef(this@HomeViewModel))
        }
        launchOnDispatcher(Dispatchers.IO) {
            // Checked once at start without forcing; the second AppUpdateState field is true only
            // for UpdateType.FORCE.
            appUpdateUseCase.checkForUpdate(force = false)?.let { (type, url) ->
                updateStateVariant { it.copy(appUpdate = AppUpdateState(url, type == UpdateType.FORCE)) }
            }
        }
        // Each request is reset to Empty before it is carried out, so a later state change does
        // not repeat it.
        launchOnDispatcher(Dispatchers.IO) {
            // Unlike the other three, the connect request is watched through ActiveStateFlow
            // wrapping uiState.
            StartConnectionFlow(ActiveStateFlow(uiState)).collect { consumeEvent(); connect() }
        }
        launchOnDispatcher(Dispatchers.IO) {
            StartDisconnectionFlow(uiState).collect {
                consumeEvent()
                // State shows Disconnecting before the engine is asked, and the engine's later
                // status overwrites it through provideConnectionStatus.
                updateStateVariant { it.copy(connectionState = ConnectionState.Disconnecting) }
                vpnFeature.performAction(VpnAction.Disconnect)
            }
        }
        launchOnDispatcher(Dispatchers.IO) {
            StartCancelingFlow(uiState).collect { consumeEvent(); vpnFeature.performAction(VpnAction.Cancel) }
        }
        launchOnDispatcher(Dispatchers.IO) {
            StartChangingServerFlow(uiState).collect { consumeEvent(); changeServer() }
        }
    }

    suspend fun observeConnectionState() {
        vpnFeature.state.collect(ConnectionStatusProviderRef(this))
    }

    /**
     * Maps the engine status into home state. With a server change pending, the first Disconnected
     * status is not shown as disconnected: the state stays DisconnectedChangeServer and connect()
     * starts the new session. Otherwise Connected and Connecting map directly, Unknown shows as
     * Disconnecting, and anything else, including null, shows as Disconnected.
     */
    suspend fun provideConnectionStatus(status: AppStatus?) {
        if (status is AppStatus.Disconnected && reconnectAfterDisconnect) {
            // Cleared before connect(), so a later Disconnected status goes through the normal
            // mapping instead of reconnecting again.
            reconnectAfterDisconnect = false
            updateStateVariant {
                it.copy(domain = it.domain.copy(currentStatus = status), connectionState = ConnectionState.DisconnectedChangeServer)
            }
            connect()
            return
        }
        val connectionState = when (status) {
            is AppStatus.Connected -> ConnectionState.Connected
            is AppStatus.Connecting -> ConnectionState.Connecting
            is AppStatus.Unknown -> ConnectionState.Disconnecting
            else -> ConnectionState.Disconnected
        }
        // Only a Connected status keeps a start time, its updatedAt; every other status resets it
        // to -1, e.g. Connecting gives -1.
        updateStateVariant {
            it.copy(
                domain = it.domain.copy(currentStatus = status),
                connectionState = connectionState,
                connectionStartedAt = if (status is AppStatus.Connected) status.updatedAt else -1L,
            )
        }
    }

    suspend fun provideProtocol(protocol: VpnProtocol?) {
        // Each available protocol becomes a list item, marked selected by equality with the
        // current one; a null protocol leaves all items unselected and the name empty.
        val available = protocolRepository.availableProtocols()
        updateStateVariant { state ->
            state.copy(
                protocol = protocol?.displayName().orEmpty(),
                protocols = app.util.Lists.copyOf(
                    available.map { ProtocolItem(id = it.name, title = it.displayName(), isSelected = it == protocol) }
                ),
            )
        }
    }

    fun provideGeoInfo(geolocation: Geolocation?) {
        updateStateVariant {
            // A null geolocation clears the city to an empty string; provideConnectionConfig also
            // writes connectionCity, so the last writer wins.
            it.copy(domain = it.domain.copy(geolocation = geolocation), connectionCity = geolocation?.city.orEmpty())
        }
    }

    suspend fun provideSelectedServer(server: Server?) {
        updateStateVariant {
            // The flag resource name comes from the lowercase country code, e.g. DE gives flag_de;
            // ipChangeAvailable is taken from isIke2SwitchAvailable.
            it.copy(
                domain = it.domain.copy(selectedServer = server),
                selectedServer = server?.let { selected ->
                    ServerSheetItem(
                        id = selected.id,
                        text = selected.name,
                        flagResName = "flag_${selected.countryCode.lowercase()}",
                        isFavourite = selected.isFavourite,
                        hasAds = selected.hasAds,
                        ipChangeAvailable = selected.isIke2SwitchAvailable,
                    )
                },
            )
        }
    }

    fun provideAccount(account: Account?) {
        updateStateVariant { it.copy(email = account?.email.orEmpty()) }
    }

    /** Home and the engine's session limit follow the account's plan. */
    suspend fun updateUserPremiumStatus(account: Account?) {
        // A null account counts as not premium.
        val isPremium = account?.hasActivePremium() == true
        updateStateVariant { it.copy(isPremium = isPremium) }
        // Only the first global config emitted is read; it is written back only when its isPremium
        // differs, and nothing happens when it is null.
        globalConfigFeature.observeGlobalConfig().first()?.takeIf { it.isPremium != isPremium }
            ?.let { globalConfigFeature.updateGlobalConfig(it.copy(isPremium = isPremium)) }
    }

    /** The node the engine connects to: home shows its city. */
    fun provideConnectionConfig(connectionConfig: ConnectionConfigEntity?) {
        // A null config is ignored, so the city shown stays as it was.
        connectionConfig ?: return
        updateStateVariant { it.copy(connectionCity = connectionConfig.city) }
    }

    fun processSignInIntent(intent: SignInIntent?) {
        // A null intent does nothing; otherwise navigation goes to the intent's route.
        intent?.let { navigate(NavigationCommand.Navigate(it.route)) }
    }

    fun processSignInResult(result: SignInResult?) {
        // A null result leaves isLoggedIn unchanged.
        result?.let { signIn -> updateStateVariant { it.copy(isLoggedIn = signIn.isSignedIn) } }
    }

    /** The user picked a protocol on home; while connected it waits for the user's confirmation. */
    fun connectWithProtocol(protocolName: String?) = launchOnDispatcher(Dispatchers.IO, ConnectWithProtocolCoroutine(protocolName, this))

    /** The protocol is stored and used from the next connect, or at once while connected. */
    fun applyProtocol(protocolName: String) = launchOnDispatcher(Dispatchers.IO, ProtocolChangeCoroutine(protocolName, this))

    /** A protocol change takes effect at once (a reconnect) while connected. */
    fun isProtocolChangeAllowed() = uiState.value.data.connectionState == ConnectionState.Connected

    /**
     * Reconnects through changeServer only while connected; in any other state nothing happens
     * here.
     */
    suspend fun reconnectIfNeeded() {
        if (isProtocolChangeAllowed()) changeServer()
    }

    /**
     * Every event is logged with ScreenName fixed to home_screen and the connected flag passed by
     * the caller.
     */
    fun trackEvent(event: String, value: String, isConnected: Boolean) =
        EventLogger.logEvent(event, mapOf("ScreenName" to "home_screen", "Value" to value, "IsConnected" to isConnected))

    /** The connection as home shows it. */
    inner class ConnectionInfo {
        // A getter, so each read reflects the current state, not the value at construction.
        val protocolName: String get() = uiState.value.data.protocol
    }

    val connectionInfoManager = ConnectionInfo()

    /**
     * The system VPN consent came back; without it the connect request is dropped.
     */
    private var timerActionsJob: Job? = null

    /**
     * Extra session time granted on another screen (a rewarded ad on the servers screen) goes to
     * the engine's session timer. Collected in the view model's scope, so actions sent while
     * another screen is on top still arrive; a second call keeps the first collection.
     */
    fun observeTimerActions(timerActions: Flow<TimerAction>, extraTime: Long) {
        // Each AddExtraTime adds the extraTime given to the first call; a later call's value is
        // never used, and other actions are dropped.
        if (timerActionsJob != null) return
        timerActionsJob = launchOnDispatcher(Dispatchers.IO) {
            timerActions.collect { action ->
                if (action is TimerAction.AddExtraTime) vpnFeature.performAction(VpnAction.AddExtraTime(extraTime))
            }
        }
    }

    fun onVpnPermissionResult(granted: Boolean) {
        // askedVpnPermission returns to false either way, so the screen's consent effect keyed on
        // it can run again for the next request; a grant keeps the pending request for the connect
        // collector.
        updateStateVariant {
            it.copy(
                permissionIsGranted = granted,
                askedVpnPermission = false,
                connectionEvent = if (granted) it.connectionEvent else ClickBrowser.Empty,
            )
        }
    }

    /** The home banner: polled into the banner status until it loads. */
    fun loadBanner(frame: FrameLayout, width: Int, height: Int) =
        bannerPoller.startPolling(frame, width, height, { viewModelScope.launch { ConnectionResultCoroutine(this@HomeViewModel)(it) } }, {})

    fun stopBanner() {
        // Polling stops before the router's ad is destroyed.
        bannerPoller.stopPolling()
        adsRouter.destroy()
    }

    /**
     * Events without a branch here, such as OnMenuDismissed and OnBackFromServers, fall to else
     * and do nothing.
     */
    override fun handleEvent(event: UiEvent) {
        when (event) {
            UiEvent.ClickConnection -> onConnectionClick()
            // A change-server request only takes effect while connected; in other states the state
            // is returned unchanged.
            UiEvent.ChangeServerRequested -> updateStateVariant {
                if (it.connectionState == ConnectionState.Connected) {
                    it.copy(connectionEvent = ClickBrowser.StartChangingServer)
                } else {
                    it
                }
            }
            is UiEvent.UpdateIsOnTv -> updateStateVariant { it.copy(isOnTv = event.isOnTv) }
            UiEvent.ProcessingRateAppSheetRequested -> launchOnDispatcher(Dispatchers.IO) {
                // The popup decision is told whether the VPN is connected; when it agrees, the
                // showing is recorded before the sheet flag is set.
                if (feedbackView.showPopup(uiState.value.data.connectionState == ConnectionState.Connected)) {
                    feedbackView.recordPopupShown()
                    updateStateVariant { it.copy(rateAppSheetVisibility = true) }
                }
            }
            UiEvent.OpenSignInScreen -> signInController.requestSignIn(SignInIntent(NavigationRoutes.signInScreenRoute(AuthSuccessDestination.Home)))
            // The auth gateway signs out first, then the account feature logs out, one after the
            // other on IO.
            UiEvent.ForceLogout -> launchOnDispatcher(Dispatchers.IO) { authGateway.signOut(); accountFeature.logout() }
            UiEvent.RevokeVpnPermission -> {
                // Permission is marked as gone at once; the disconnect is sent to the engine on
                // IO.
                updateStateVariant { it.copy(permissionIsGranted = false) }
                launchOnDispatcher(Dispatchers.IO) { vpnFeature.performAction(VpnAction.Disconnect) }
            }
            else -> Unit
        }
    }

    private fun onConnectionClick() {
        // Re-read on every click, because VPN consent can change outside the app.
        val granted = VpnPermission.isPermissionGranted()
        updateStateVariant {
            // For example, a click while Connecting asks to cancel, and one while Disconnecting
            // asks nothing. Only a connect request without permission sets askedVpnPermission,
            // which makes the screen ask for consent.
            val request = when (it.connectionState) {
                ConnectionState.Disconnected -> ClickBrowser.StartConnection
                ConnectionState.Connected -> ClickBrowser.StartDisconnection
                ConnectionState.Connecting, ConnectionState.DisconnectedChangeServer -> ClickBrowser.StartCanceling
                ConnectionState.Disconnecting -> ClickBrowser.Empty
            }
            it.copy(
                connectionEvent = request,
                permissionIsGranted = granted,
                askedVpnPermission = request == ClickBrowser.StartConnection && !granted,
            )
        }
    }

    private fun consumeEvent() {
        updateStateVariant { it.copy(connectionEvent = ClickBrowser.Empty) }
    }

    private suspend fun connect() {
        val state = uiState.value.data
        // Without a selected server the user is sent to the server list to pick one.
        val server = state.domain.selectedServer ?: run {
            navigate(NavigationCommand.Navigate("servers_screen_route"))
            return
        }
        // The interstitial is requested with the placement and server name before the engine is
        // asked to connect.
        adsRouter.showInterstitial(state.adPlacement, server.name)
        // disconnectIn carries the session length from state, which starts as
        // remoteConfig.freeConnectionTimeout.
        vpnFeature.performAction(
            VpnAction.Connect(
                server = server.toRemoteModel(),
                protocol = protocolRepository.validateWithErrorTrack(),
                disconnectIn = state.connectionAvailableDuration,
            )
        )
    }

    /** A new address on the same server (premium); the engine reconnects to another node. */
    fun changeIp() {
        val state = uiState.value.data
        // Without a selected server this does nothing; state is read once before launching, so the
        // action uses the values at click time.
        val server = state.domain.selectedServer ?: return
        launchOnDispatcher(Dispatchers.IO) {
            vpnFeature.performAction(
                VpnAction.ChangeIp(server.toRemoteModel(), protocolRepository.validateWithErrorTrack(), state.connectionAvailableDuration)
            )
        }
    }

    private suspend fun changeServer() {
        // With no selected server it returns before setting the flag, so no reconnect follows.
        val server = uiState.value.data.domain.selectedServer ?: return
        // Set before the engine action, so the Disconnected status the change causes is caught by
        // provideConnectionStatus.
        reconnectAfterDisconnect = true
        updateStateVariant { it.copy(connectionState = ConnectionState.DisconnectedChangeServer) }
        vpnFeature.performAction(
            VpnAction.ChangeServer(server.toRemoteModel(), protocolRepository.validateWithErrorTrack())
        )
    }
}

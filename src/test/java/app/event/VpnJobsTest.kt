/*
 * Tests home's VPN jobs on view models resolved from the graph, with no UI. home() brings the app
 * to a ready home: it launches, waits until the engine's global config is stored, creates the
 * server list view model and waits until server 0 is selected. connected() stores a protocol,
 * connects and waits for Connected; clickConnect does the consent round trip. The checks read the
 * connect intents phone recorded, which services run, the stored node id and the time phone
 * advances. home() creates phone, so every test calls it, directly or through connected(), before
 * it touches phone.
 */
package app.event

import ads.core.TimerAction
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import app.config2.RemoteConfig
import app.server.ServerFeature
import app.servers.ui.ServerType
import app.servers.ui.ServersEvent
import app.servers.ui.ServersViewModel
import cache.SettingsCache
import dataservices.DataServices
import de.blinkt.openvpn.core.OpenVPNService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import model2.VpnProtocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.strongswan.android.logic.CharonVpnService
import testing.AppTest
import testing.VpnPhone
import viewmodel2.SharedViewModel
import java.time.Duration

/**
 * The VPN jobs of home and the server list, through the app's graph and engine: the splash gives the engine its
 * config, the backend gives servers and node configs, the protocol service stand-ins report into the engine's
 * status table, and [VpnPhone] plays the phone's part (starting the services, the VPN network).
 */
class VpnJobsTest : AppTest() {
    /**
     * Set only in home(); reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var phone: VpnPhone
    /**
     * One instance per test object, passed to every ServersViewModel here and observed by home in
     * the extra-time test, so actions cross between them.
     */
    private val shared = SharedViewModel()

    /**
     * Blocks the test thread on Dispatchers.IO until the suspend block returns; used to read
     * first() of the app's flows.
     */
    private fun <T> io(block: suspend CoroutineScope.() -> T): T = runBlocking(Dispatchers.IO, block)

    private val HomeViewModel.ui get() = viewState.value.data

    /** The splash's start (engine config), the server list opened (it loads the servers), and home on the best server. */
    private fun home(): HomeViewModel {
        phone = VpnPhone(app)
        launch(1) // the app starts (the user agrees to its privacy consent)
        val global = DataServices.vpnGlobalConfigFeature()
        // The predicate reads only the first value, so it is checked again until a stored config
        // is non-null.
        phone.waitFor("engine config written") { io { global.observeGlobalConfig().first() } != null }
        // The instance is thrown away; only its creation counts here.
        GlobalContext.get().get<ServersViewModel> { parametersOf(SavedStateHandle(), shared) }
        return resolve<HomeViewModel>().also { home ->
            phone.waitFor("best server selected") { home.ui.selectedServer?.id == 0 }
            // The engine's connect manager stops any service it finds in its first second (its start-up check).
            phone.settle(1500)
        }
    }

    private fun connected(protocol: VpnProtocol = VpnProtocol.IKEV2): HomeViewModel = home().also { home ->
        home.applyProtocol(protocol.name)
        // The UI keeps the display name, so the check compares against displayName().
        phone.waitFor("protocol stored") { home.ui.protocol == protocol.displayName() }
        clickConnect(home)
        phone.waitFor("connected") { home.ui.connectionState == ConnectionState.Connected }
    }

    /** The connect click; the first one asks for the system's VPN consent, which the user gives. */
    private fun clickConnect(home: HomeViewModel) {
        home.handleEvent(UiEvent.ClickConnection)
        // Consent is given only once the view model has asked for it, so it cannot come before the
        // request.
        phone.waitFor("consent asked") { home.ui.askedVpnPermission }
        phone.consentToVpn()
        // The result is passed back as granted, as the activity would after the system dialog.
        home.onVpnPermissionResult(true)
    }

    /**
     * Counts every connect intent since phone was created: 1 after connected(), 2 after one
     * reconnect.
     */
    private fun connects() = phone.intents.count { it.action == "com.free.vpn.renleno.ACTION_CONNECT" }

    /**
     * Node id of the stored connection config; null while none is stored.
     */
    private fun nodeId() = io { DataServices.vpnConnectionConfigFeature().connectionConfigFlow().first()?.nodeId }

    /**
     * The "Interstitial" entry of the settings cache is split on its separator character and only
     * the parts holding "Interstitial: Dismissed" are counted; a missing entry gives 0.
     */
    private fun interstitialsClosed() = SettingsCache.getValues()["Interstitial"].orEmpty().split("┌").count { "Interstitial: Dismissed" in it }

    @Test
    fun connectShowsAnInterstitialThenGetsANodeConfigFromTheBackendAndTheServiceReportsConnected() {
        val closedBefore = interstitialsClosed()
        val home = connected() // the interstitial is shown over the app's activity
        // Exactly one interstitial is closed during this connect.
        assertEquals(closedBefore + 1, interstitialsClosed())
        val intent = phone.intents.single { it.action == "com.free.vpn.renleno.ACTION_CONNECT" }
        // The default of 0 means a missing extra fails unless the timeout is 0.
        assertEquals(resolve<RemoteConfig>().freeConnectionTimeout, intent.getLongExtra("com.freevpnplanet.EXTRA_TIME_TO_DISCONNECT", 0))
        // The default of true means a missing extra fails the check.
        assertFalse(intent.getBooleanExtra("com.freevpnplanet.EXTRA_IS_PREMIUM", true))
        assertTrue(phone.isRunning(CharonVpnService::class.java))
        // Node 1 and New York are what the backend hands out for server 0 here.
        assertEquals(1L, nodeId())
        assertEquals("New York", home.ui.connectionCity)
        assertTrue(home.ui.connectionStartedAt > 0)
    }

    @Test
    fun disconnectStopsTheService() {
        val home = connected()
        home.handleEvent(UiEvent.ClickConnection)
        phone.waitFor("disconnected") { home.ui.connectionState == ConnectionState.Disconnected }
        assertFalse(phone.isRunning(CharonVpnService::class.java))
    }

    @Test
    fun cancelWhileConnectingEndsDisconnected() {
        val home = home()
        // Services are held from coming up, so the state stays Connecting.
        phone.holdStarts = true
        clickConnect(home)
        phone.waitFor("connecting") { home.ui.connectionState == ConnectionState.Connecting }
        // A second click during Connecting cancels the connect.
        home.handleEvent(UiEvent.ClickConnection)
        phone.waitFor("cancelled") { home.ui.connectionState == ConnectionState.Disconnected }
    }

    @Test
    fun aConnectThatNeverComesUpEndsDisconnectedAtItsTimeout() {
        val home = home()
        phone.holdStarts = true
        clickConnect(home)
        phone.waitFor("connecting") { home.ui.connectionState == ConnectionState.Connecting }
        // No cancel: the 20-second wait must cover the app's own connect timeout.
        phone.waitFor("timed out", seconds = 20) { home.ui.connectionState == ConnectionState.Disconnected }
    }

    @Test
    fun changeIpReconnectsToAnotherNodeOfTheServer() {
        val home = connected()
        val first = nodeId()
        home.changeIp()
        // A second connect intent plus Connected marks the end of the reconnect.
        phone.waitFor("reconnected", seconds = 20) { connects() == 2 && home.ui.connectionState == ConnectionState.Connected }
        assertNotEquals(first, nodeId())
        // Only the node changes; the selected server stays 0.
        assertEquals(0, home.ui.selectedServer?.id)
    }

    @Test
    fun choosingAServerWhileConnectedReconnectsToIt() {
        val home = connected()
        val servers = GlobalContext.get().get<ServersViewModel> { parametersOf(SavedStateHandle(), shared) }
        // Server 1 has to be in the list before its row can be clicked.
        phone.waitFor("server list") { servers.uiState.value.data.uiServers.any { it.id == 1 } }
        servers.handleEvent(ServersEvent.OnServerClick(servers.uiState.value.data.uiServers.first { it.id == 1 }))
        phone.waitFor("selected") { home.ui.selectedServer?.id == 1 }
        // The pick alone only selects; this event is what makes home reconnect.
        home.handleEvent(UiEvent.ChangeServerRequested)
        phone.waitFor("reconnected", seconds = 20) { connects() == 2 && home.ui.connectionState == ConnectionState.Connected }
    }

    @Test
    fun aSwitchedProtocolIsUsedByTheNextConnect() {
        val home = connected(VpnProtocol.OPEN_VPN_TCP)
        assertTrue(phone.isRunning(OpenVPNService::class.java))
        // The protocol is kept in the repository, not only used for this connect.
        assertEquals(VpnProtocol.OPEN_VPN_TCP, io { home.protocolRepository.selectedProtocol().first() })
    }

    @Test
    fun extraTimeFromTheServerListExtendsTheFreeSession() {
        val home = connected()
        val remote = resolve<RemoteConfig>()
        // Home learns about extra time from the shared flow; the added time is
        // adsConnectionTimeout.
        home.observeTimerActions(shared.timerActions, remote.adsConnectionTimeout)
        phone.settle() // the home screen collects before the server list can send (the flow keeps nothing)
        shared.sendAction(TimerAction.AddExtraTime)
        phone.waitFor("extra time sent") { phone.intents.any { it.action == "com.freevpnplanet.charon.ACTION_ADD_EXTRA_TIME" } }
        // Advancing free time plus 1000 ms passes the plain free limit; with the extra time the
        // session must still be Connected.
        phone.advance(Duration.ofMillis(remote.freeConnectionTimeout + 1000))
        phone.settle()
        assertEquals(ConnectionState.Connected, home.ui.connectionState)
        // The clock is then at free + 1000 + ads ms, past free + ads, so the session ends.
        phone.advance(Duration.ofMillis(remote.adsConnectionTimeout))
        phone.waitFor("session over") { home.ui.connectionState == ConnectionState.Disconnected }
    }

    @Test
    fun aRevokedPermissionDisconnectsOnResume() {
        val home = connected()
        phone.revokeVpnConsent()
        runBlocking {
            // The effect is called directly in a runBlocking scope with a RESUMED lifecycle, as
            // the screen would run it on resume.
            RevokePermissionEffect(home.viewState.value, home::handleEvent, mutableStateOf(Lifecycle.State.RESUMED))(this)
        }
        phone.waitFor("disconnected") { home.ui.connectionState == ConnectionState.Disconnected }
        assertFalse(home.ui.permissionIsGranted)
        assertFalse(phone.isRunning(CharonVpnService::class.java))
    }

    // --- rules ------------------------------------------------------------------------------------------------------

    @Test
    fun aFreeSessionEndsWhenItsTimeIsUp() {
        val home = connected()
        // Exactly freeConnectionTimeout is enough to end the session.
        phone.advance(Duration.ofMillis(resolve<RemoteConfig>().freeConnectionTimeout))
        phone.waitFor("session over") { home.ui.connectionState == ConnectionState.Disconnected }
        assertFalse(phone.isRunning(CharonVpnService::class.java))
    }

    @Test
    fun aDroppedTunnelIsRetriedWithTheNextProtocolOfTheEngineConfig() {
        val home = connected()
        phone.dropTunnel()
        phone.waitFor("reconnected over OpenVPN TCP", seconds = 20) {
            phone.isRunning(OpenVPNService::class.java) && home.ui.connectionState == ConnectionState.Connected
        }
        assertEquals(VpnProtocol.OPEN_VPN_TCP.displayName(), home.ui.protocol)
    }

    @Test
    fun aPremiumServerStaysLockedForAnUnpaidAccount() {
        val home = home()
        val servers = GlobalContext.get().get<ServersViewModel> { parametersOf(SavedStateHandle(), shared) }
        phone.waitFor("server list") { servers.uiState.value.data.uiServers.any { it.type == ServerType.Premium } }
        // The first premium row is clicked; for an unpaid account this only opens the benefits
        // sheet.
        servers.handleEvent(ServersEvent.OnServerClick(servers.uiState.value.data.uiServers.first { it.type == ServerType.Premium }))
        phone.waitFor("benefits offered") { servers.uiState.value.data.premiumBenefitsSheetVisibility }
        phone.settle()
        assertEquals(0, home.ui.selectedServer?.id)
        // Neither home nor the stored selection moved off server 0.
        assertEquals(0, io { resolve<ServerFeature>().observeSelectedServer().first() }?.id)
    }
}

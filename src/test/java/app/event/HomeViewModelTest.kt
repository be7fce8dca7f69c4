package app.event

import android.os.Looper
import app.server.Server
import app.server.ServerCategory
import app.server.ServerFeature
import app.server.ServerType
import app.vpn3.VpnRepository
import geolocation.GeolocationFeature
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import model2.AppStatus
import model2.Geolocation
import model2.VpnAction
import model2.VpnProtocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.koin.core.context.GlobalContext
import testing.AppTest
import vpnfeatures.VpnFeature
import java.util.concurrent.CopyOnWriteArrayList

class HomeViewModelTest : AppTest() {

    private class FakeVpn : VpnFeature {
        override val state = MutableStateFlow<AppStatus>(AppStatus.Ready)
        override val events: Flow<Throwable> = emptyFlow()
        val actions = CopyOnWriteArrayList<VpnAction>()
        override suspend fun performAction(action: VpnAction) {
            actions += action
        }
    }

    private class FakeProtocols : VpnRepository {
        val saved = CopyOnWriteArrayList<VpnProtocol>()
        override fun selectedProtocol(): Flow<VpnProtocol?> = flowOf(VpnProtocol.IKEV2)
        override suspend fun availableProtocols() = listOf(VpnProtocol.IKEV2, VpnProtocol.X_RAY)
        override suspend fun updateProtocol(protocol: VpnProtocol) {
            saved += protocol
        }
        override suspend fun validateWithErrorTrack() = VpnProtocol.IKEV2
    }

    private val server = Server(
        id = 7, countryCode = "NL", name = "Netherlands", load = 0.3, type = ServerType.PUBLIC,
        isIke2SwitchAvailable = true, isNearest = false, isFavourite = false, category = ServerCategory.Unknown,
        nodeId = 3, isTorrent = false, hasAds = true,
    )

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what")
    }

    @Test
    fun connectAfterConsentThenDisconnect() {
        val vpn = FakeVpn()
        val protocols = FakeProtocols()
        val vm = HomeViewModel(
            vpnFeature = vpn,
            protocolRepository = protocols,
            geolocationFeature = object : GeolocationFeature {
                override fun observeGeolocation() = flowOf(Geolocation("1.2.3.4", "NL", "Netherlands", false, "Amsterdam"))
                override suspend fun fetchGeolocation(): Geolocation? = null
                override fun getCountry(): geo.CountryTimeZones? = null
                override suspend fun countryTimeZones(): geo.CountryTimeZones? = null
            },
            serverFeature = object : ServerFeature {
                override fun observeSelectedServer() = flowOf(server)
                override val servers = flowOf(listOf(server))
                override val nodeServers = flowOf(emptyList<app.server.Server>())
                override suspend fun loadServers(country: geo.CountryTimeZones?, hasPremium: Boolean, invalidateCached: Boolean) = Unit
                override suspend fun selectServer(id: Int) = Unit
                override suspend fun setFavorite(id: Int, isFavorite: Boolean) = Unit
            },
            adsRouter = GlobalContext.get().get(),
        )
        val state = { vm.viewState.value.data }
        waitFor("server, protocol and city") {
            state().selectedServer?.id == 7 && state().protocols.size == 2 && state().connectionCity == "Amsterdam"
        }
        assertEquals("IKEv2", state().protocol)

        // No consent yet: the click asks for it and connects only once it is given.
        vm.handleEvent(UiEvent.ClickConnection)
        waitFor("consent asked") { state().askedVpnPermission }
        assertTrue(vpn.actions.isEmpty())
        vm.onVpnPermissionResult(true)
        waitFor("connect") { vpn.actions.isNotEmpty() }
        val connect = vpn.actions.single() as VpnAction.Connect
        assertEquals("7", connect.server.id)
        assertEquals(VpnProtocol.IKEV2, connect.protocol)
        waitFor("request consumed") { state().connectionEvent == ClickBrowser.Empty }

        vpn.state.value = AppStatus.Connected(1, 1000L)
        waitFor("connected") { state().connectionState == ConnectionState.Connected }
        assertEquals(1000L, state().connectionStartedAt)

        vm.handleEvent(UiEvent.ClickConnection)
        waitFor("disconnect") { vpn.actions.size == 2 }
        assertEquals(VpnAction.Disconnect, vpn.actions[1])

        vm.applyProtocol("X_RAY")
        waitFor("protocol saved") { protocols.saved == listOf(VpnProtocol.X_RAY) }
    }
}

package app.settings

import android.app.Application
import android.os.Looper
import androidx.room.Room
import app.apps.AppsInteractor
import app.server.Server
import app.server.ServerCategory
import app.server.ServerFeature
import app.server.ServerType
import app.vpn3.VpnRepository
import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import model2.AppStatus
import model2.VpnAction
import model2.VpnProtocol
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import settings.SettingsFeatureImpl
import vpnfeatures.VpnFeature
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsViewModelTest {
    private lateinit var app: Application
    private lateinit var db: VpnDatabase

    private class FakeVpn : VpnFeature {
        override val state = MutableStateFlow<AppStatus>(AppStatus.Ready)
        override val events: Flow<Throwable> = emptyFlow()
        val actions = CopyOnWriteArrayList<VpnAction>()
        override suspend fun performAction(action: VpnAction) {
            actions += action
        }
    }

    private class FakeProtocols : VpnRepository {
        val selected = MutableStateFlow<VpnProtocol?>(VpnProtocol.IKEV2)
        override fun selectedProtocol(): Flow<VpnProtocol?> = selected
        override suspend fun availableProtocols() = listOf(VpnProtocol.IKEV2, VpnProtocol.X_RAY)
        override suspend fun updateProtocol(protocol: VpnProtocol) {
            selected.value = protocol
        }
        override suspend fun validateWithErrorTrack() = selected.value ?: VpnProtocol.IKEV2
    }

    private val server = Server(
        id = 7, countryCode = "NL", name = "Netherlands", load = 0.3, type = ServerType.PUBLIC,
        isIke2SwitchAvailable = true, isNearest = false, isFavourite = false, category = ServerCategory.Unknown,
        nodeId = 3, isTorrent = false, hasAds = true,
    )

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        app.deleteDatabase(NAME)
        db = Room.databaseBuilder(app, VpnDatabase::class.java, NAME).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        db.close()
        app.deleteDatabase(NAME)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what")
    }

    private fun viewModel(vpn: FakeVpn, protocols: FakeProtocols) = SettingsViewModel(
        settingsApplier = SettingsFeatureImpl(db),
        protocolRepository = protocols,
        vpnFeature = vpn,
        serverFeature = object : ServerFeature {
            override fun observeSelectedServer() = flowOf<Server?>(server)
            override val servers = flowOf(listOf(server))
            override val nodeServers = flowOf(emptyList<Server>())
            override suspend fun loadServers(country: geo.CountryTimeZones?, hasPremium: Boolean, invalidateCached: Boolean) = Unit
            override suspend fun selectServer(id: Int) = Unit
            override suspend fun setFavorite(id: Int, isFavorite: Boolean) = Unit
        },
        appsInteractor = AppsInteractor(app, db.ralleVelDao()),
    )

    @Test
    fun aProtocolChangedWhileConnectedWaitsForConfirmationThenReconnects() {
        val vpn = FakeVpn().apply { state.value = AppStatus.Connected(1, 0L) }
        val protocols = FakeProtocols()
        val vm = viewModel(vpn, protocols)

        vm.handleEvent(ScreenEvent.ProtocolSelected("XRay"))
        waitFor("pending protocol") { vm.uiState.value.data.newSelectedProtocol == "XRay" }
        assertEquals(VpnProtocol.IKEV2, protocols.selected.value)

        vm.handleEvent(ScreenEvent.OnShowSelectProtocol("XRay"))
        waitFor("reconnect") { vpn.actions.isNotEmpty() }
        assertEquals(VpnProtocol.X_RAY, protocols.selected.value)
        assertEquals(VpnProtocol.X_RAY, (vpn.actions.single() as VpnAction.ChangeServer).protocol)
        assertNull(vm.uiState.value.data.newSelectedProtocol)
    }

    private companion object {
        const val NAME = "settings-vm-test"
    }
}

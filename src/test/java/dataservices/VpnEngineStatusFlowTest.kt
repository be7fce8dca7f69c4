package dataservices

import ads.request.AdRequestHandler
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.room.Room
import com.renleno.persistent.VpnLibraryDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import logging.LogInterceptor
import model2.AppStatus
import model2.ConfigProvider
import model2.ConnectionConfigEntity
import model2.ProductFlavor
import model2.Server
import model2.VpnAction
import model2.VpnGlobalConfig
import model2.VpnProtocol
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.strongswan.android.logic.CharonVpnService

/**
 * Connect → Connected → disconnect → Disconnected through the engine (interactor, connect manager,
 * status table) with the IKEv2 service stand-in. The test plays the system: it hands the started
 * service its intents, lists it as running and raises the VPN network while it is connected.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VpnEngineStatusFlowTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
    private val activityManager = context.getSystemService(ActivityManager::class.java)!!

    /** Keeps the current config in memory; a fetch is not expected here. */
    private val configHandler = object : AdRequestHandler {
        val stored = MutableStateFlow<ConnectionConfigEntity?>(null)

        override suspend fun handleRequest(flavor: ConnectionConfigEntity) {
            stored.value = flavor
        }

        override fun getState(): Flow<ConnectionConfigEntity?> = stored

        override suspend fun loadAd(
            flavor: ProductFlavor, product: VpnProtocol, label: String, start: Long?, end: Long?,
        ): ConnectionConfigEntity = error("no config server in this test")
    }

    @Test
    fun connectThenDisconnectReportsConnectedThenDisconnected() = runBlocking {
        val database = Room.inMemoryDatabaseBuilder(context, VpnLibraryDatabase::class.java).build()
        val engine = Engine(context, database, LogInterceptor { _, _ -> }) { configHandler }
        DataServices.install(engine)
        setNetwork(vpn = false)
        engine.vpnGlobalConfigFeature.updateGlobalConfig(globalConfig())
        val vpnFeature = DataServices.vpnFeature()
        // The connect manager checks the first stored status (none: Disconnected) one second after
        // start; a service started before that check would be stopped by it.
        delay(1_500)

        vpnFeature.performAction(
            VpnAction.Connect(
                server = Server("7", "DE", "Frankfurt", 0.2, "public", true, false, 12),
                protocol = VpnProtocol.IKEV2,
                externalConfig = ConfigProvider.PoolProvider(listOf(ikev2Config())),
                disconnectIn = 0
            )
        )
        val connectIntent = nextStartedService()
        assertEquals("com.free.vpn.renleno.ACTION_CONNECT", connectIntent.action)
        assertEquals(configHandler.stored.value?.host, "de7.example.net")

        setNetwork(vpn = true)
        setRunning(true)
        val service: ServiceController<CharonVpnService> =
            Robolectric.buildService(CharonVpnService::class.java, connectIntent).create().startCommand(0, 1)
        awaitStatus(vpnFeature.state) { it is AppStatus.Connected }

        vpnFeature.performAction(VpnAction.Disconnect)
        val disconnectIntent = nextStartedService()
        assertEquals("com.free.vpn.renleno.ACTION_DISCONNECT", disconnectIntent.action)
        service.withIntent(disconnectIntent).startCommand(0, 2)
        setRunning(false)
        setNetwork(vpn = false)
        awaitStatus(vpnFeature.state) { it is AppStatus.Disconnected }

        database.close()
    }

    private suspend fun awaitStatus(state: Flow<AppStatus>, predicate: (AppStatus) -> Boolean) {
        withTimeoutOrNull(8_000) { state.first(predicate) }
            ?: throw AssertionError("status stayed ${state.first()}")
    }

    private fun nextStartedService(): Intent {
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(context).nextStartedService?.let { return it }
            Thread.sleep(20)
        }
        error("no service started")
    }

    private fun setRunning(running: Boolean) {
        val info = ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(context, CharonVpnService::class.java)
        }
        shadowOf(activityManager).setServices(if (running) listOf(info) else emptyList())
    }

    private fun setNetwork(vpn: Boolean) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(
            if (vpn) NetworkCapabilities.TRANSPORT_VPN else NetworkCapabilities.TRANSPORT_WIFI
        )
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
    }

    private fun globalConfig() = VpnGlobalConfig(
        appName = "VPN",
        url = "http://127.0.0.1",
        encryptionKey = "",
        versionName = "1.1.4",
        configUrl = "http://127.0.0.1/config",
        v2rayUrl = "http://127.0.0.1/check",
        xrayUrl = "http://127.0.0.1/check2",
        geolocation = null,
        token = null,
        exclusions = null,
        isPremium = false,
        preset = ProductFlavor.Planet
    )

    private fun ikev2Config() = ConnectionConfigEntity(
        nodeId = 12, ipAddress = "10.0.0.12", host = "de7.example.net", scheme = "ike2", sharedKey = null,
        ca = null, ovpnTcpPort = null, ovpnUdpPort = null, ssPort = null, proxyPort = null, city = "Frankfurt",
        accessUser = "user", accessKey = "key", expireSeconds = null, publicKey = null, privateKey = null,
        ovpnConfig = null, wireguardConfig = null, xrayConfig = null, isIke2Supt = 1, isXraySupt = 0,
        isUdpSupt = 0, isTcpSupt = 0, isUdpXorSupt = 0, isTcpXorSupt = 0
    )
}

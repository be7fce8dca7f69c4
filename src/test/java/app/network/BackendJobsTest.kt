/*
 * Runs the app's backend jobs end to end: account sync at start, the server list, a
 * connection-config fetch, geolocation, CDN pop-ups, push display and push-token registration.
 * Each job runs through dependencies taken from the app's graph with resolve. Tests that need the
 * engine's global config call launch(1) first and wait for that config to be written. The other
 * tests use their feature directly. Asynchronous results are polled with awaitTrue, which lets
 * work on both the Robolectric main looper and real background threads finish.
 */
package app.network

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import ads.loader.AuthGateway
import app.popup2.PopupFeature
import app.push.PushStorage
import app.servers.ui.ServersViewModel
import app.webdata.AccountFeature
import com.brivofen.MainActivity
import com.brivofen.services.push.MessagingService
import com.google.firebase.messaging.RemoteMessage
import geolocation.GeolocationFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.runBlocking
import model2.ProductFlavor
import model2.VpnProtocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import vpnfeatures.VpnConnectionConfigFeature
import vpnfeatures.VpnGlobalConfigFeature
import java.time.Duration

/**
 * The backend jobs of the running app, each through the graph the app builds, against the local backend its CUSTOM
 * settings point at.
 */
class BackendJobsTest : AppTest() {

    @Test
    fun theSplashSyncsTheSignedUpAccountFromTheServer() = runBlocking {
        // The account is created on the server before the app starts, so the splash has a
        // server-side account to sync.
        withContext(Dispatchers.IO) { resolve<AuthGateway>().signUp("sync@example.org", "US") }

        launch(1) // the app starts (the user agrees to its privacy consent)

        val accounts = resolve<AccountFeature>()
        // awaitTrue takes a plain blocking lambda, so the flow is read inside its own runBlocking.
        awaitTrue("account stored") { runBlocking { accounts.getAccount().first() } != null }
        val account = accounts.getAccount().first()!!
        assertEquals("sync@example.org", account.email)
        assertEquals("free", account.type)
    }

    @Test
    fun theServersScreenListsTheServersOfTheServer() {
        val model = resolve<ServersViewModel>()

        awaitTrue("servers listed") { model.uiState.value.data.uiServers.isNotEmpty() }
        val ids = model.uiState.value.data.uiServers.map { it.id }.toSet()
        // The set must match exactly: five servers with ids 0 to 4, with no extra or missing
        // entry.
        assertEquals(setOf(0, 1, 2, 3, 4), ids)
    }

    @Test
    fun theEngineFetchesAndDecryptsAConnectionConfigWithTheAppsKey() = runBlocking {
        launch(1) // the app starts (the user agrees to its privacy consent)
        // The fetch below is made only once the engine's global config is stored.
        awaitTrue("engine config written") { runBlocking { resolve<VpnGlobalConfigFeature>().observeGlobalConfig().first() } != null }

        // The last argument requests node 2, which comes back as nodeId 2L together with that
        // node's address, host and TCP port.
        val config = resolve<VpnConnectionConfigFeature>()
            .createConnectionConfig(ProductFlavor.Planet, VpnProtocol.OPEN_VPN_TCP, "free", null, 2)

        assertEquals(2L, config.nodeId)
        assertEquals("10.8.0.2", config.ipAddress)
        assertEquals("de1.node.test", config.host)
        assertEquals(443, config.ovpnTcpPort)
    }

    @Test
    fun theFetchedGeolocationIsStored() = runBlocking {
        val geolocation = resolve<GeolocationFeature>()

        // fetchGeolocation both returns and stores the value, so the first value of the observed
        // flow must equal it.
        val fetched = geolocation.fetchGeolocation()!!

        assertEquals("US", fetched.isoCode)
        assertEquals("New York", fetched.city)
        assertFalse(fetched.isProtected)
        assertEquals(fetched, geolocation.observeGeolocation().first())
    }

    @Test
    fun popupsAreFetchedFromTheCdn() = runBlocking {
        val popups = resolve<PopupFeature>().fetchPopups(false, null)

        // single() also asserts that the CDN answered exactly one pop-up.
        assertEquals("1", popups.single().id)
        assertEquals("Welcome", popups.single().fallbackTranslation.title)
    }

    @Test
    fun aPushMessageIsShownAsANotificationThatOpensTheApp() {
        // From Android 13, posting a notification needs this runtime permission, so it is granted
        // before the message arrives.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(MessagingService::class.java).create().get()

        // The gcm.n keys are how a Firebase notification payload travels in the message bundle, so
        // the service sees a message with a title and a body.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Hello")
            putString("gcm.n.body", "A new server is available")
        }))

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Hello", shadowOf(shown).contentTitle)
        assertEquals("A new server is available", shadowOf(shown).contentText)
        // A tap must open MainActivity, which is checked through the component of the Intent saved
        // in the PendingIntent.
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun aNewPushTokenIsRegisteredAndARefreshedOneReplacesIt() = runBlocking {
        // Geolocation is fetched first so the stored token record can carry the country, which is
        // asserted as US at the end.
        resolve<GeolocationFeature>().fetchGeolocation()
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        val storage = resolve<PushStorage>()

        // With no token stored, push-1 is registered and becomes the active token.
        service.onNewToken("push-1")
        awaitTrue("first token stored") { runBlocking { storage.get().first()?.activeToken } == "push-1" }
        // device-token/refresh answers status true only for an old token it knows; else nothing is stored.
        service.onNewToken("push-2")
        awaitTrue("refreshed token stored") { runBlocking { storage.get().first()?.activeToken } == "push-2" }

        assertEquals("US", storage.get().first()!!.geo)
    }

    /**
     * Polls condition until it is true, and fails with the given label once 15 seconds have
     * passed. Each round advances the paused main looper by 50 ms and also sleeps 50 ms of real
     * time, because the awaited work may be posted to the main looper or run on real background
     * threads.
     */
    private fun awaitTrue(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            // The deadline is checked only after a false result, so a condition that is already
            // true returns at once with no wait.
            assertTrue("timed out: $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }
}

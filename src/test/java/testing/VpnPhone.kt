package testing

import android.app.ActivityManager
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/**
 * The phone's part in a VPN session, which Robolectric leaves out: a service the app starts is created and given
 * its intent, it is listed as running until it stops itself, and the system has a VPN network while one runs.
 */
class VpnPhone(private val app: Application) {
    private val services = LinkedHashMap<ComponentName, ServiceController<out Service>>()
    private var startId = 0

    /** While set, the system has not yet started the services the app asked for. */
    var holdStarts = false

    /** Intents the app sent to its VPN services, in order. */
    val intents = ArrayList<Intent>()

    init {
        update()
    }

    /** Runs the app for about [millis] ms of wall time, main-looper time going on with it. */
    fun settle(millis: Long = 500) = repeat((millis / 100).toInt().coerceAtLeast(1)) { step(Duration.ofMillis(100)) }

    /** Runs until [condition] holds, failing after [seconds]. */
    fun waitFor(what: String, seconds: Long = 15, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            step(Duration.ofMillis(100))
            if (condition()) return
        }
        throw AssertionError("timed out: $what")
    }

    /** Lets [time] pass on the main looper at once (a session timer). */
    fun advance(time: Duration) = step(time)

    /** The tunnel of a running service ends on the system's side (a network failure). */
    fun dropTunnel() {
        val controller = services.values.single { it.get() is VpnService }
        controller.withIntent(Intent()).startCommand(0, ++startId)
        update()
    }

    /** The user allows the app's VPN in the system's consent dialog: VpnService.prepare asks no more. */
    fun consentToVpn() = ShadowVpnService.setPrepareResult(null)

    /** The consent is withdrawn (another VPN app took over, or the user revoked it in the settings). */
    fun revokeVpnConsent() = ShadowVpnService.setPrepareResult(Intent(VpnService.SERVICE_INTERFACE))

    fun isRunning(service: Class<out Service>) = services.keys.any { it.className == service.name }

    private fun step(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
        Thread.sleep(100)
        while (!holdStarts) {
            val intent = shadowOf(app).nextStartedService ?: break
            intents += intent
            val component = intent.component ?: continue
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(component) {
                Robolectric.buildService(Class.forName(component.className) as Class<Service>, intent).create()
            }
            // Listed as running (and its network up) before it reports, as on a phone.
            update()
            controller.withIntent(intent).startCommand(0, ++startId)
            update()
        }
        update()
    }

    private fun update() {
        services.entries.removeAll { (_, controller) ->
            shadowOf(controller.get()).isStoppedBySelf.also { if (it) controller.destroy() }
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(
            services.keys.map { ActivityManager.RunningServiceInfo().apply { service = it } }
        )
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(
            if (services.isEmpty()) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_VPN
        )
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
}

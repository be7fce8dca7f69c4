/*
 * Stand-in (shared part) for the VPN protocol services the engine starts and that are not served
 * here: strongSwan's CharonVpnService, ics-openvpn's OpenVPNService and v2ray's V2rayVPNService.
 * A stand-in takes the engine's connect, disconnect and extra-time intents and reports Connecting,
 * Connected, Disconnecting (its session's time is up) and Disconnected into the engine's status
 * table as the real service does. It builds no
 * tunnel and moves no traffic.
 */
package standin.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import dataservices.DataServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import model2.ConnectionState
import model2.VpnProtocol

abstract class StandInVpnService : VpnService() {
    private val reportScope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    private val reportOrder = Mutex()
    private val handler = Handler(Looper.getMainLooper())
    /** Time up: the engine disconnects a Disconnecting session (a dropped one it retries with its next protocol). */
    private val timeUp = Runnable { report(ConnectionState.Disconnecting(connectionId, System.currentTimeMillis(), protocol)) }
    private var protocol: VpnProtocol? = null
    private var connectionId = 0
    private var disconnectAt = 0L

    /** Foreground at once, as the engine starts these services with startForegroundService. */
    protected fun enterForeground() {
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "VPN", NotificationManager.IMPORTANCE_LOW))
        val notification = Notification.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setContentTitle(javaClass.simpleName)
            .build()
        startForeground(NOTIFICATION_ID, notification)
    }

    /** A free session ends by itself after [timeToDisconnect] ms. */
    protected fun connect(protocol: VpnProtocol, isPremium: Boolean, timeToDisconnect: Long) {
        this.protocol = protocol
        connectionId = (System.currentTimeMillis() / 1000 % Int.MAX_VALUE).toInt()
        report(ConnectionState.Connecting(connectionId, System.currentTimeMillis(), protocol))
        report(ConnectionState.Connected(connectionId, System.currentTimeMillis(), protocol))
        handler.removeCallbacks(timeUp)
        disconnectAt = 0L
        if (!isPremium && timeToDisconnect > 0) schedule(timeToDisconnect)
    }

    protected fun addExtraTime(extraTime: Long) {
        if (protocol != null && disconnectAt > 0) {
            schedule(disconnectAt - System.currentTimeMillis() + extraTime)
        }
    }

    protected fun disconnect() {
        handler.removeCallbacks(timeUp)
        val protocol = protocol
        this.protocol = null
        if (protocol != null) {
            report(ConnectionState.Disconnected(connectionId, System.currentTimeMillis(), protocol))
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun schedule(delay: Long) {
        handler.removeCallbacks(timeUp)
        disconnectAt = System.currentTimeMillis() + delay
        handler.postDelayed(timeUp, delay)
    }

    private fun report(state: ConnectionState) {
        // One status at a time, in the order reported: each update reads the previous one.
        reportScope.launch { reportOrder.withLock { DataServices.connectionStatusObserver().updateStatus(state) } }
    }

    override fun onDestroy() {
        handler.removeCallbacks(timeUp)
        super.onDestroy()
    }

    private companion object {
        const val CHANNEL = "vpn_service"
        const val NOTIFICATION_ID = 1
    }
}

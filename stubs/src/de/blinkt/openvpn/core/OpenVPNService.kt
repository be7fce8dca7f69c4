/*
 * Stand-in for ics-openvpn's OpenVPNService (OpenVPN and PlanetX), not served here. See
 * standin.vpn.StandInVpnService: no tunnel, only the status a real service reports.
 */
package de.blinkt.openvpn.core

import android.content.Intent
import model2.VpnProtocol
import standin.vpn.StandInVpnService

class OpenVPNService : StandInVpnService() {
    private var isPremium = false
    private var timeToFinish = 0L

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        enterForeground()
        when (intent?.action) {
            "de.blinkt.openvpn.START_SERVICE" -> {
                isPremium = intent.getBooleanExtra("com.freevpnplanet.EXTRA_IS_PREMIUM", false)
                timeToFinish = intent.getLongExtra("com.freevpnplanet.EXTRA_TIME_TO_FINISH", 0)
            }
            ACTION_CONNECT -> {
                val profile = intent.getStringExtra(EXTRA_PROFILE).orEmpty()
                // Only the proto line is read, to pick UDP or TCP; ics-openvpn parses the whole
                // profile to connect.
                val udp = Regex("^proto\\s+udp", RegexOption.MULTILINE).containsMatchIn(profile)
                connect(if (udp) VpnProtocol.OPEN_VPN_UDP else VpnProtocol.OPEN_VPN_TCP, isPremium, timeToFinish)
            }
            "com.freevpnplanet.ACTION_ADD_EXTRA_TIME" ->
                addExtraTime(intent.getLongExtra("com.freevpnplanet.EXTRA_ADD_EXTRA_TIME_MS", 0))
            else -> disconnect()
        }
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_CONNECT = "de.blinkt.openvpn.CONNECT"
        const val ACTION_DISCONNECT = "de.blinkt.openvpn.DISCONNECT"
        const val EXTRA_PROFILE = "de.blinkt.openvpn.PROFILE"
    }
}

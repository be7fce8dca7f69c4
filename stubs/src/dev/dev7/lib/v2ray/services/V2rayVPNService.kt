/*
 * Stand-in for v2ray's V2rayVPNService (Xray), not served here. See standin.vpn.StandInVpnService:
 * no tunnel, only the status a real service reports.
 */
package dev.dev7.lib.v2ray.services

import android.content.Intent
import model2.VpnProtocol
import standin.vpn.StandInVpnService

class V2rayVPNService : StandInVpnService() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        enterForeground()
        when (intent?.action) {
            ACTION_START -> connect(
                VpnProtocol.X_RAY,
                intent.getBooleanExtra(EXTRA_IS_PREMIUM, false),
                intent.getLongExtra(EXTRA_TIME_TO_DISCONNECT, 0)
            )
            ACTION_ADD_EXTRA_TIME -> addExtraTime(intent.getLongExtra(EXTRA_EXTRA_TIME, 0))
            else -> disconnect()
        }
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_START = "dev.dev7.lib.v2ray.START"
        const val ACTION_STOP = "dev.dev7.lib.v2ray.STOP"
        const val ACTION_ADD_EXTRA_TIME = "dev.dev7.lib.v2ray.ADD_EXTRA_TIME"
        const val EXTRA_IS_PREMIUM = "dev.dev7.lib.v2ray.IS_PREMIUM"
        const val EXTRA_TIME_TO_DISCONNECT = "dev.dev7.lib.v2ray.TIME_TO_DISCONNECT"
        const val EXTRA_EXTRA_TIME = "dev.dev7.lib.v2ray.EXTRA_TIME"
    }
}

/*
 * Stand-in for strongSwan's CharonVpnService (IKEv2; the fork's connect/disconnect/extra-time
 * intents), which is not served here. See standin.vpn.StandInVpnService: no tunnel, only the
 * status a real service reports.
 */
package org.strongswan.android.logic

import android.content.Intent
import model2.VpnProtocol
import standin.vpn.StandInVpnService

class CharonVpnService : StandInVpnService() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        enterForeground()
        when (intent?.action) {
            "com.free.vpn.renleno.ACTION_CONNECT" -> connect(
                VpnProtocol.IKEV2,
                intent.getBooleanExtra("com.freevpnplanet.EXTRA_IS_PREMIUM", false),
                intent.getLongExtra("com.freevpnplanet.EXTRA_TIME_TO_DISCONNECT", 0)
            )
            "com.freevpnplanet.charon.ACTION_ADD_EXTRA_TIME" ->
                addExtraTime(intent.getLongExtra("com.freevpnplanet.charon.EXTRA_ADD_EXTRA_TIME_MS", 0))
            else -> disconnect()
        }
        return START_NOT_STICKY
    }
}

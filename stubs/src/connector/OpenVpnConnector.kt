/*
 * Stand-in for the ics-openvpn connect wrapper, not served here: hands the profile to the
 * OpenVPNService stand-in.
 */
package connector

import android.content.Context
import android.content.Intent
import de.blinkt.openvpn.core.OpenVPNService

object OpenVpnConnector {
    fun connect(
        context: Context,
        ovpnProfile: String?,
        serverName: String,
        countryCode: String,
        username: String,
        password: String,
        excludeApps: HashSet<String>?,
        appName: String,
        isPremium: Boolean,
        timeToDisconnect: Long,
        actionVisibility: Int,
    ) {
        context.startService(
            Intent(context, OpenVPNService::class.java)
                .setAction(OpenVPNService.ACTION_CONNECT)
                .putExtra(OpenVPNService.EXTRA_PROFILE, ovpnProfile)
        )
    }
}

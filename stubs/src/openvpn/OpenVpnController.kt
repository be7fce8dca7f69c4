/*
 * Stand-in for the ics-openvpn stop wrapper, not served here: asks the OpenVPNService stand-in to
 * disconnect.
 */
package openvpn

import android.content.Context
import android.content.Intent
import de.blinkt.openvpn.core.OpenVPNService

object OpenVpnController {
    fun stop(context: Context) {
        context.startService(Intent(context, OpenVPNService::class.java).setAction(OpenVPNService.ACTION_DISCONNECT))
    }
}

package app.vpn

import android.content.Context
import android.net.VpnService

/**
 * Whether the user's VPN consent is still given; set up with the context the engine starts with.
 */
object VpnPermission {
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** VpnService.prepare gives no consent intent when the app may run its VPN service. */
    fun isPermissionGranted(): Boolean {
        val context = context ?: return false
        return VpnService.prepare(context) == null
    }
}

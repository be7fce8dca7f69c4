package app.vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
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

    /** The system's consent intent for [activity]; null when consent is already given. */
    fun prepareIntent(activity: Activity): Intent? = VpnService.prepare(activity)

    /** After a consent request, later checks ask with [activity]'s application. */
    fun release(activity: Activity) = init(activity)
}

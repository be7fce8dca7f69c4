/*
 * Stand-in for the v2ray start/stop wrapper, not served here: drives the V2rayVPNService stand-in.
 */
package v2ray

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import dev.dev7.lib.v2ray.services.V2rayVPNService

object V2rayController {
    fun connect(
        context: Context,
        host: String,
        xrayConfig: String?,
        excludedList: ArrayList<String>,
        countryCode: String,
        serverName: String,
        appName: String,
        checkUrl: String,
        checkUrlDup: String,
        timeToDisconnect: Long,
        isPremium: Boolean,
        actionVisibility: Int,
    ) {
        // Only the premium flag and timeout go out; host, xrayConfig, exclusions and the rest are
        // ignored, where the library starts Xray from xrayConfig.
        send(
            context,
            Intent(context, V2rayVPNService::class.java)
                .setAction(V2rayVPNService.ACTION_START)
                .putExtra(V2rayVPNService.EXTRA_IS_PREMIUM, isPremium)
                .putExtra(V2rayVPNService.EXTRA_TIME_TO_DISCONNECT, timeToDisconnect)
        )
    }

    fun stop(context: Context) {
        send(context, Intent(context, V2rayVPNService::class.java).setAction(V2rayVPNService.ACTION_STOP))
    }

    fun addExtraTime(context: Context, extraTime: Long) {
        send(
            context,
            Intent(context, V2rayVPNService::class.java)
                .setAction(V2rayVPNService.ACTION_ADD_EXTRA_TIME)
                .putExtra(V2rayVPNService.EXTRA_EXTRA_TIME, extraTime)
        )
    }

    private fun send(context: Context, intent: Intent) = ContextCompat.startForegroundService(context, intent)
}

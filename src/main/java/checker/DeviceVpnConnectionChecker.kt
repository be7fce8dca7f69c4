package checker

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Tells whether the system has a VPN network up; set up with the context the engine starts with.
 */
object DeviceVpnConnectionChecker {
    private var connectivityManager: ConnectivityManager? = null

    fun init(context: Context) {
        connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    }

    @Suppress("DEPRECATION")
    fun isVpnConnected(): Boolean {
        val manager = connectivityManager ?: return false
        return manager.allNetworks.any {
            manager.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
    }
}

package vpnconfig.persistent

import model2.ProductFlavor

/**
 * Row of `vpn_global_config`; the current config is row 1.
 */
data class VpnGlobalConfigPersistent(
    val id: Int = 1,
    val appName: String,
    val url: String,
    val creepy: String,
    val versionName: String,
    val connectionConfigRoute: String,
    val v2rayCheckConnectionUrl: String,
    val v2rayCheckConnectionUrlDup: String,
    val geolocation: GeolocationPersistent?,
    val tokenFlow: String?,
    val exclusionsFlow: HashSet<String>?,
    val isPremium: Boolean,
    val app_preset: ProductFlavor,
)

/*
 * Holds the app-wide values the engine uses when connecting.
 */
package model2

/**
 * App-wide settings the engine connects with (row `vpn_global_config`).
 */
data class VpnGlobalConfig(
    val appName: String,
    val url: String,
    val encryptionKey: String,
    val versionName: String,
    val configUrl: String,
    val v2rayUrl: String,
    val xrayUrl: String,
    val geolocation: Geolocation?,
    val token: String?,
    val exclusions: HashSet<String>?,
    val isPremium: Boolean,
    val preset: ProductFlavor,
) {
    /**
     * Derived on each read from geolocation, and false when geolocation is null.
     */
    val isProtected: Boolean get() = geolocation?.isProtected ?: false
}

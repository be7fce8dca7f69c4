package model2

/**
 * The VPN settings the app reads from its settings row; isRalleVelEnabled is split tunnelling
 * (column exceptions): whether the excluded apps are left out of the tunnel.
 */
data class VpnSettings(
    val isRalleVelEnabled: Boolean,
)

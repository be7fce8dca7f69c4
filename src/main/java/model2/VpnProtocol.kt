package model2

/**
 * The tunnel protocols the engine can start; OpenVPN and PlanetX share OpenVPNService, IKEV2 runs
 * on CharonVpnService, X_RAY on V2rayVPNService.
 */
enum class VpnProtocol(private val title: String) {
    IKEV2("IKEv2"),
    OPEN_VPN_TCP("OpenVPN TCP"),
    OPEN_VPN_UDP("OpenVPN UDP"),
    PLANET_X_TCP("PlanetX TCP"),
    PLANET_X_UDP("PlanetX UDP"),
    X_RAY("XRay");

    fun displayName(): String = title

    companion object {
        fun fromName(name: String): VpnProtocol = entries.first { it.name == name }

        fun fromTitle(title: String): VpnProtocol = entries.first { it.title == title }
    }
}

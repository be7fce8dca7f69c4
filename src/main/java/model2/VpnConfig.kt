package model2

/**
 * Which protocols the engine may enumerate (row `vpn_config`): a default rule and per-country
 * rules, each with a premium and a free selection.
 */
data class VpnConfig(
    val isEnumerationAvailable: Boolean,
    val allProtocols: List<VpnProtocol>,
    val defaultRule: ProtocolSelection,
    val geolocationRules: List<ServerGroups>,
) {
    fun isEnabled(): Boolean = isEnumerationAvailable

    fun protocolsFor(isProtected: Boolean, countryCode: String?): List<VpnProtocol> =
        ruleFor(isProtected, countryCode).enumeration

    fun protocolFor(isProtected: Boolean, countryCode: String?): VpnProtocol =
        ruleFor(isProtected, countryCode).defaultProtocol

    private fun ruleFor(isProtected: Boolean, countryCode: String?): ProtocolSelection {
        val rules = geolocationRules.firstOrNull { it.geoCountryCode.equals(countryCode, ignoreCase = true) }
            ?: return defaultRule
        return if (isProtected) rules.premium else rules.free
    }
}

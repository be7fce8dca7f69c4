/*
 * Serializable VPN configuration with an enumeration flag, protocol list, default rule and
 * per-country rules; every field has a default.
 */
package vpnconfig.persistent

import kotlinx.serialization.Serializable

@Serializable
data class VpnConfigPersistent(
    val id: Int = 1,
    var isEnumerationAvailable: Boolean = false,
    var allProtocols: List<String> = listOf(),
    var defaultEnumerationRule: EnumerationRulePersistent = EnumerationRulePersistent(),
    var geolocationRules: List<GeolocationRulesPersistent> = listOf()
){
    /**
     * Lets extension functions be declared on VpnConfigPersistent.Companion.
     */
    companion object
}

/*
 * Serializable rules for one country code, with separate enumeration rules for premium and free.
 */
package vpnconfig.persistent

import kotlinx.serialization.Serializable

@Serializable
data class GeolocationRulesPersistent(
    val geoCountryCode: String,
    val premium: EnumerationRulePersistent,
    val free: EnumerationRulePersistent
)

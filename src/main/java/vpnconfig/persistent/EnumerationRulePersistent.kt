/*
 * Serializable rule holding an enumeration list and a default protocol; both fields have defaults.
 */
package vpnconfig.persistent

import kotlinx.serialization.Serializable

@Serializable
data class EnumerationRulePersistent(
    val enumeration: List<String> = listOf(),
    val defaultProtocol: String = "StarGuard"
)

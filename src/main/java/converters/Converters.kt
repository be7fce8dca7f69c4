/*
 * Each class turns one column type into JSON text with the default Json instance and back, so both
 * functions of a pair must stay symmetric: text written by one is read by the other.
 */
package converters

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import vpnconfig.persistent.EnumerationRulePersistent
import vpnconfig.persistent.GeolocationPersistent
import vpnconfig.persistent.GeolocationRulesPersistent

/*
 * Column converters of the engine database: lists and objects are stored as JSON text.
 */

class ProtocolsConverter {
    fun fromProtocols(value: List<String>): String = Json.encodeToString(value)

    fun toProtocols(value: String): List<String> = Json.decodeFromString(value)
}

class EnumerationRuleConverter {
    fun fromRule(value: EnumerationRulePersistent): String = Json.encodeToString(value)

    fun toRule(value: String): EnumerationRulePersistent = Json.decodeFromString(value)
}

class GeolocationRulesConverter {
    fun fromGeolocationRules(value: List<GeolocationRulesPersistent>): String = Json.encodeToString(value)

    fun toGeolocationRules(value: String): List<GeolocationRulesPersistent> = Json.decodeFromString(value)
}

class GeolocationConverter {
    /**
     * Null passes through both ways, so a missing geolocation is stored as a null column, not as
     * JSON text.
     */
    fun fromGeolocation(value: GeolocationPersistent?): String? = value?.let { Json.encodeToString(it) }

    fun toGeolocation(value: String?): GeolocationPersistent? = value?.let { Json.decodeFromString(it) }
}

class ExclusionsConverter {
    /**
     * The set is written as a JSON list in iteration order, e.g. {"a","b"} as ["a","b"], and read
     * back into a HashSet, so order is not kept and duplicates in stored text collapse.
     */
    fun fromExclusions(value: HashSet<String>?): String? = value?.let { Json.encodeToString(it.toList()) }

    fun toExclusions(value: String?): HashSet<String>? =
        value?.let { HashSet(Json.decodeFromString<List<String>>(it)) }
}

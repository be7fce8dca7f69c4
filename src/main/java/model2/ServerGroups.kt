package model2

/**
 * Holds premium and free protocol selections alongside a geographic country code.
 */
class ServerGroups(
    val geoCountryCode: String,
    val premium: ProtocolSelection,
    val free: ProtocolSelection
)

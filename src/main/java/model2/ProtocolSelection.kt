package model2

/**
 * Pairs a list of protocols with a default protocol, stored exactly as given.
 */
class ProtocolSelection(
    val enumeration: List<VpnProtocol>,
    val defaultProtocol: VpnProtocol
)

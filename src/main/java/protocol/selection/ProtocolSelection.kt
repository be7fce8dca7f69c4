package protocol.selection

/**
 * Row of `vpn_protocol`: the protocol the user chose, by VpnProtocol name.
 */
data class ProtocolSelection(
    val id: Int = 1,
    val selectedProtocolId: String,
)

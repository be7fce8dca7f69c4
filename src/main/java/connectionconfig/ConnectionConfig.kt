package connectionconfig

/**
 * A user's own VPN config (row of connection_config): an imported .ovpn file or a config URL in
 * [content]. The last three fields are kept as stored.
 */
data class ConnectionConfig(
    val id: Long?,
    val name: String,
    val content: String,
    val ovpnAvailable: Boolean? = null,
    val xrayAvailable: Boolean? = null,
    val orderId: String? = null,
)

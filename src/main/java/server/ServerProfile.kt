package server

import kotlinx.serialization.Serializable

/**
 * One node of the config pool as the app stores it (the active pool is kept as a JSON list of these).
 */
@Serializable
data class ServerProfile(
    val node_id: Long,
    val ip_address: String?,
    val server: String?,
    val scheme: String?,
    val shared_key: String?,
    val ca: String?,
    val ovpn_tcp_port: Int?,
    val ovpn_udp_port: Int?,
    val ovpn_config_udp_xor: String?,
    val ovpn_config_tcp_xor: String?,
    val ss_port: Int?,
    val proxy_port: Int?,
    val city: String?,
    val access_user: String?,
    val ss_password: String?,
    val access_key: String?,
    val public_key: String?,
    val private_key: String?,
    val ovpn_config_tcp: String?,
    val ovpn_config_udp: String?,
    val wireGuardConfig: String?,
    val xray_config: String?,
    val xhttp_url: String?,
)

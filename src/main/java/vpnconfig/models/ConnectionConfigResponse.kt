/*
 * Holds a server's JSON description of one VPN node for kotlinx.serialization. It covers the
 * node's address, ports, keys, ready-made client configs for several protocols, and support flags.
 * Each property maps to a snake_case JSON key through @SerialName. Each property is nullable with
 * a null default, so decoding accepts a response that carries any subset of these keys. The nodes
 * list holds more values of this same type, which lets one response describe a pool of nodes.
 */
package vpnconfig.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A key that is absent from the JSON, or that holds an explicit null, decodes to null here.
 * Callers must null-check every field before use. The capability flags are Int values rather than
 * Booleans, so callers must compare the numbers themselves. Each element of nodes is decoded by
 * these same rules and may hold its own nodes list, with no depth limit set by this class.
 */
@Serializable
data class ConnectionConfigResponse(
    @SerialName("node_id")
    val nodeId: Long? = null,

    @SerialName("ip_address")
    val ipAddress: String? = null,

    @SerialName("host")
    val host: String? = null,

    @SerialName("scheme")
    val scheme: String? = null,

    @SerialName("shared_key")
    val sharedKey: String? = null,

    @SerialName("ca")
    val ca: String? = null, //общий сертификат

    @SerialName("ovpn_tcp_port")
    val ovpnTcpPort: Int? = null,

    @SerialName("ovpn_udp_port")
    val ovpnUdpPort: Int? = null,

    @SerialName("ss_port")
    val ssPort: Int? = null,

    @SerialName("proxy_port")
    val proxyPort: Int? = null,

    @SerialName("city")
    val city: String? = null,

    @SerialName("access_user")
    val accessUser: String? = null,

    @SerialName("ss_key")
    val ssKey: String? = null,

    @SerialName("access_key")
    val accessKey: String? = null,

    @SerialName("public_key")
    val publicKey: String? = null,

    @SerialName("private_key")
    val privateKey: String? = null,

    @SerialName("connection_expires_at")
    val expire: Long? = null,

    // Configs
    @SerialName("wireguard_config")
    val wireguardConfig: String? = null,

    @SerialName("ovpn_config")
    val ovpnConfig: String? = null,

    @SerialName("ovpn_config_tcp")
    val ovpnConfigTcp: String? = null,

    @SerialName("ovpn_config_tcp_xor")
    val ovpnConfigTcpXor: String? = null,

    @SerialName("ovpn_config_udp")
    val ovpnConfigUdp: String? = null,

    @SerialName("ovpn_config_udp_xor")
    val ovpnConfigUdpXor: String? = null,

    @SerialName("ovpn_config_cert")
    val ovpnConfigCert: String? = null,

    @SerialName("xray_config")
    val xrayConfig: String? = null,

    @SerialName("xray_xhttp_config")
    val xrayXHTTPConfig: String? = null,

    // Capability flags
    @SerialName("is_ike2_supt")
    val isIke2Supt: Int? = null,

    @SerialName("is_xray_supt")
    val isXraySupt: Int? = null,

    @SerialName("is_udp_supt")
    val isUdpSupt: Int? = null,

    @SerialName("is_tcp_supt")
    val isTcpSupt: Int? = null,

    @SerialName("is_udp_xor_supt")
    val isUdpXorSupt: Int? = null,

    @SerialName("is_tcp_xor_supt")
    val isTcpXorSupt: Int? = null,

    // The config pool's nodes, each a config of its own
    @SerialName("nodes")
    val nodes: List<ConnectionConfigResponse>? = null,
)

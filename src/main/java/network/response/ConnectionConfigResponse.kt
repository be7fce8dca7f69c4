/*
 * Holds one server connection configuration as a kotlinx.serialization data class. Every property
 * is nullable and defaults to null, so a key missing from the input decodes to null instead of
 * failing. Callers must therefore null-check each field before use.
 */
package network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property's serial name maps a snake_case key to a camelCase property; connection_expires_at
 * becomes expire. The is_*_supt support flags are typed Int?, so their values must decode as
 * numbers, and reading them as flags is left to callers.
 */
@Serializable
@SerialName("com.renleno.network.client.entity.ConnectionConfigResponse")
data class ConnectionConfigResponse(
    @SerialName("node_id") val nodeId: Long? = null,
    @SerialName("ip_address") val ipAddress: String? = null,
    @SerialName("host") val host: String? = null,
    @SerialName("scheme") val scheme: String? = null,
    @SerialName("shared_key") val sharedKey: String? = null,
    @SerialName("ca") val ca: String? = null,
    @SerialName("ovpn_tcp_port") val ovpnTcpPort: Int? = null,
    @SerialName("ovpn_udp_port") val ovpnUdpPort: Int? = null,
    @SerialName("ss_port") val ssPort: Int? = null,
    @SerialName("proxy_port") val proxyPort: Int? = null,
    @SerialName("city") val city: String? = null,
    @SerialName("access_user") val accessUser: String? = null,
    @SerialName("ss_key") val ssKey: String? = null,
    @SerialName("access_key") val accessKey: String? = null,
    @SerialName("public_key") val publicKey: String? = null,
    @SerialName("private_key") val privateKey: String? = null,
    @SerialName("connection_expires_at") val expire: Long? = null,
    @SerialName("wireguard_config") val wireguardConfig: String? = null,
    @SerialName("ovpn_config") val ovpnConfig: String? = null,
    @SerialName("ovpn_config_tcp") val ovpnConfigTcp: String? = null,
    @SerialName("ovpn_config_tcp_xor") val ovpnConfigTcpXor: String? = null,
    @SerialName("ovpn_config_udp") val ovpnConfigUdp: String? = null,
    @SerialName("ovpn_config_udp_xor") val ovpnConfigUdpXor: String? = null,
    @SerialName("ovpn_config_cert") val ovpnConfigCert: String? = null,
    @SerialName("xray_config") val xrayConfig: String? = null,
    @SerialName("is_ike2_supt") val isIke2Supt: Int? = null,
    @SerialName("is_xray_supt") val isXraySupt: Int? = null,
    @SerialName("is_udp_supt") val isUdpSupt: Int? = null,
    @SerialName("is_tcp_supt") val isTcpSupt: Int? = null,
    @SerialName("is_udp_xor_supt") val isUdpXorSupt: Int? = null,
    @SerialName("is_tcp_xor_supt") val isTcpXorSupt: Int? = null
) {
    // The serialization plugin places the generated serializer() in this companion, which also
    // gives extension functions a receiver.
    companion object
}

/*
 * Converts a connection config response into a ServerProfile by copying its fields one to one, and
 * returns null instead of a profile when the response has no nodeId.
 */
package account2

import server.ServerProfile
import vpnconfig.models.ConnectionConfigResponse

/**
 * When xxHttpMode is true, xray_config takes the XHTTP config instead of the plain xray config,
 * while xhttp_url always receives the XHTTP config.
 */
fun ConnectionConfigResponse.toProfile(xxHttpMode: Boolean): ServerProfile? {
    val config = this
    // The let block runs only for a non-null nodeId, so callers must handle a null result.
    return config.nodeId?.let {
        ServerProfile(
            node_id = it,
            ip_address = config.ipAddress,
            server = config.host,
            scheme = config.scheme,
            shared_key = config.sharedKey,
            ca = config.ca,
            ovpn_tcp_port = config.ovpnTcpPort,
            ovpn_udp_port = config.ovpnUdpPort,
            ovpn_config_udp_xor = config.ovpnConfigUdpXor,
            ovpn_config_tcp_xor = config.ovpnConfigTcpXor,
            ss_port = config.ssPort,
            proxy_port = config.proxyPort,
            city = config.city,
            access_user = config.accessUser,
            ss_password = config.ssKey,
            access_key = config.accessKey,
            public_key = config.publicKey,
            private_key = config.privateKey,
            ovpn_config_tcp = config.ovpnConfigCert,
            ovpn_config_udp = config.ovpnConfig,
            wireGuardConfig = config.wireguardConfig,
            xray_config = if (xxHttpMode) config.xrayXHTTPConfig else config.xrayConfig,
            xhttp_url = config.xrayXHTTPConfig
            )
    }
}

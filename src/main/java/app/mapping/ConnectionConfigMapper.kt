/*
 * Converts connection settings between three shapes: the server response, the persisted model and
 * the entity. toEntity and toModel copy fields one to one without passing an id, so each target
 * takes its own constructor default. toModel also fills a missing scheme or shared key with an
 * empty string, missing ports with -1 and a missing expiry with 0. fromServerInfo applies the same
 * defaults to a response, picks the OpenVPN text for the chosen protocol through
 * buildProtocolConfig, and returns null when the response has no nodeId.
 */
package app.mapping

import model2.ConnectionConfigEntity
import model2.VpnProtocol
import network.response.ConnectionConfigResponse
import vpn.model.ConnectionConfigPersistent

// ─── private helpers — не торчат наружу ──────────────────────────────────────

private fun ConnectionConfigResponse.buildProtocolConfig(protocol: VpnProtocol): String? = buildString {
    // A ready ovpnConfig wins over every protocol-specific part, whatever protocol was asked for.
    if (ovpnConfig != null) {
        append(ovpnConfig)
    } else {
        // Protocols outside these four, or a missing part for one of them, make the whole function
        // return null. The return leaves buildString early, so no partial text is produced.
        val part = when (protocol) {
            VpnProtocol.OPEN_VPN_TCP  -> ovpnConfigTcp
            VpnProtocol.OPEN_VPN_UDP  -> ovpnConfigUdp
            VpnProtocol.PLANET_X_TCP  -> ovpnConfigTcpXor
            VpnProtocol.PLANET_X_UDP  -> ovpnConfigUdpXor
            else                      -> return null
        } ?: return null
        // The chosen part and the certificate are joined by a newline. For example, part "A" with
        // no certificate gives "A\n".
        append("$part\n")
        append(ovpnConfigCert ?: "")
    }
}

private fun ConnectionConfigResponse.getRawConfig(): String? {
    // Hands back the response's xrayConfig unchanged, null included.
    return xrayConfig ?: null
}

// ─── ConnectionConfigPersistent → Entity ─────────────────────────────────────

fun ConnectionConfigPersistent.toEntity(): ConnectionConfigEntity = ConnectionConfigEntity(
    nodeId          = nodeId,
    ipAddress       = ipAddress,
    host            = host,
    scheme          = scheme,
    sharedKey       = sharedKey,
    ca              = ca,
    ovpnTcpPort     = ovpnTcpPort,
    ovpnUdpPort     = ovpnUdpPort,
    ssPort          = ssPort,
    proxyPort       = proxyPort,
    city            = city,
    accessUser      = accessUser,
    accessKey       = accessKey,
    expireSeconds   = expireSeconds,
    publicKey       = publicKey,
    privateKey      = privateKey,
    ovpnConfig      = ovpnConfig,
    wireguardConfig = wireguardConfig,
    xrayConfig      = xrayConfig,
    isIke2Supt     = isIke2Supt,
    isXraySupt     = isXraySupt,
    isUdpSupt      = isUdpSupt,
    isTcpSupt      = isTcpSupt,
    isUdpXorSupt   = isUdpXorSupt,
    isTcpXorSupt   = isTcpXorSupt,
    )

// ─── Entity → ConnectionConfigPersistent ─────────────────────────────────────────────────

fun ConnectionConfigEntity.toModel(): ConnectionConfigPersistent = ConnectionConfigPersistent(
    nodeId          = nodeId,
    ipAddress       = ipAddress,
    host            = host,
    scheme          = scheme        ?: "",
    sharedKey       = sharedKey     ?: "",
    ca              = ca,
    ovpnTcpPort     = ovpnTcpPort,
    ovpnUdpPort     = ovpnUdpPort,
    ssPort          = ssPort        ?: -1,
    proxyPort       = proxyPort     ?: -1,
    city            = city,
    accessUser      = accessUser,
    accessKey       = accessKey,
    expireSeconds   = expireSeconds ?: 0L,
    publicKey       = publicKey,
    privateKey      = privateKey,
    ovpnConfig      = ovpnConfig,
    wireguardConfig = wireguardConfig,
    xrayConfig      = xrayConfig,
    isIke2Supt     = isIke2Supt,
    isXraySupt     = isXraySupt,
    isUdpSupt      = isUdpSupt,
    isTcpSupt      = isTcpSupt,
    isUdpXorSupt   = isUdpXorSupt,
    isTcpXorSupt   = isTcpXorSupt
    )

// ─── ConnectionConfigResponse → ConnectionConfigPersistent ──────────────────────────────────

fun ConnectionConfigResponse.fromServerInfo(
    protocol: VpnProtocol
): ConnectionConfigPersistent? {
    // Both config strings are built before the nodeId check, so they are computed even when the
    // result is discarded.
    val cfg        = buildProtocolConfig(protocol)
    val rawConfig  = getRawConfig()

    // A response without nodeId cannot be persisted, so the caller gets null instead of a model
    // with a made-up node.
    val nodeId = nodeId ?: return null

    return ConnectionConfigPersistent(
        nodeId          = nodeId,
        ipAddress       = ipAddress         ?: "",
        host            = host              ?: "",
        scheme          = scheme            ?: "",
        sharedKey       = sharedKey         ?: "",
        ca              = ca,
        ovpnTcpPort     = ovpnTcpPort,
        ovpnUdpPort     = ovpnUdpPort,
        ssPort          = ssPort            ?: -1,
        proxyPort       = proxyPort         ?: -1,
        city            = city              ?: "",
        accessUser      = accessUser        ?: "",
        accessKey       = accessKey         ?: "",
        expireSeconds   = expire            ?: 0L,
        publicKey       = publicKey,
        privateKey      = privateKey,
        ovpnConfig      = cfg,
        wireguardConfig = wireguardConfig,
        xrayConfig      = rawConfig,
        isIke2Supt     = isIke2Supt,
        isXraySupt     = isXraySupt,
        isUdpSupt      = isUdpSupt,
        isTcpSupt      = isTcpSupt,
        isUdpXorSupt   = isUdpXorSupt,
        isTcpXorSupt   = isTcpXorSupt
    )
}

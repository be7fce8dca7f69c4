/*
 * Builds a ConnectionConfigEntity from an imported link with Android's Uri parser. The timestamp
 * becomes nodeId, every protocol port and key field except the proxy port is left unset, and Xray
 * is the only support flag set to 1.
 */
package app.parsing

import android.net.Uri
import model2.ConnectionConfigEntity

/**
 * Turns an imported `vless://id@host:port?...#name` link into a connection config for X_RAY; the
 * link itself is the Xray config.
 */
object UriParser {
    fun parse(timestamp: Long, uri: String): ConnectionConfigEntity {
        val parsed = Uri.parse(uri)
        // A link without a host cannot be connected to, so it fails with IllegalArgumentException.
        val host = parsed.host ?: throw IllegalArgumentException("No host in $uri")
        return ConnectionConfigEntity(
            nodeId = timestamp,
            ipAddress = host,
            host = host,
            scheme = parsed.scheme,
            sharedKey = null,
            ca = null,
            ovpnTcpPort = null,
            ovpnUdpPort = null,
            ssPort = null,
            proxyPort = parsed.port.takeIf { it != -1 },
            city = parsed.fragment.orEmpty(),
            accessUser = parsed.userInfo.orEmpty(),
            accessKey = "",
            expireSeconds = null,
            publicKey = null,
            privateKey = null,
            ovpnConfig = null,
            wireguardConfig = null,
            xrayConfig = uri,
            isIke2Supt = 0,
            isXraySupt = 1,
            isUdpSupt = 0,
            isTcpSupt = 0,
            isUdpXorSupt = 0,
            isTcpXorSupt = 0
        )
    }
}

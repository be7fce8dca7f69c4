package vpn.model

/**
 * Row of `connection_config`; the current config is row 1.
 */
data class ConnectionConfigPersistent(
    val id: Int = 1,
    val nodeId: Long,
    val ipAddress: String,
    val host: String,
    val scheme: String,
    val sharedKey: String,
    val ca: String?,
    val ovpnTcpPort: Int?,
    val ovpnUdpPort: Int?,
    val ssPort: Int,
    val proxyPort: Int,
    val city: String,
    val accessUser: String,
    val accessKey: String,
    val publicKey: String?,
    val privateKey: String?,
    val expireSeconds: Long,
    val ovpnConfig: String?,
    val wireguardConfig: String?,
    val xrayConfig: String?,
    val isIke2Supt: Int?,
    val isXraySupt: Int?,
    val isUdpSupt: Int?,
    val isTcpSupt: Int?,
    val isUdpXorSupt: Int?,
    val isTcpXorSupt: Int?,
)

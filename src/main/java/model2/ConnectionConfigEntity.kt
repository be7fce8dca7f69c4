/*
 * Node connection config the engine reads through accessor functions, which rename stored fields
 * to the engine's terms and compute nothing.
 */
package model2

/**
 * One node's connection config as the engine uses it; the support flags are 1 when the node
 * serves that protocol.
 */
data class ConnectionConfigEntity(
    val nodeId: Long,
    val ipAddress: String,
    val host: String,
    val scheme: String?,
    val sharedKey: String?,
    val ca: String?,
    val ovpnTcpPort: Int?,
    val ovpnUdpPort: Int?,
    val ssPort: Int?,
    val proxyPort: Int?,
    val city: String,
    val accessUser: String,
    val accessKey: String,
    val expireSeconds: Long?,
    val publicKey: String?,
    val privateKey: String?,
    val ovpnConfig: String?,
    val wireguardConfig: String?,
    val xrayConfig: String?,
    val isIke2Supt: Int?,
    val isXraySupt: Int?,
    val isUdpSupt: Int?,
    val isTcpSupt: Int?,
    val isUdpXorSupt: Int?,
    val isTcpXorSupt: Int?,
) {
    fun ikev2Support(): Int? = isIke2Supt
    fun openVpnTcpSupport(): Int? = isTcpSupt
    fun openVpnUdpSupport(): Int? = isUdpSupt
    /**
     * PlanetX support is read from the XOR flags, so planetXTcpSupport returns isTcpXorSupt and
     * planetXUdpSupport returns isUdpXorSupt.
     */
    fun planetXTcpSupport(): Int? = isTcpXorSupt
    fun planetXUdpSupport(): Int? = isUdpXorSupt
    fun xRaySupport(): Int? = isXraySupt
    fun host(): String = host
    fun xRayConfig(): String? = xrayConfig
    fun ovpnConfig(): String? = ovpnConfig
    /**
     * The credentials come from accessUser and accessKey.
     */
    fun username(): String = accessUser
    fun password(): String = accessKey
    /**
     * localId returns the same accessUser value as username, so the two always agree.
     */
    fun localId(): String = accessUser
}

/*
 * Produces a ConnectionConfigEntity for a requested VpnProtocol from one of three sources: a pool
 * of ready entities, a single configuration string, or nothing at all. Callers hold a
 * ConfigProvider and call getConfig. PoolProvider ignores the protocol, StringConfig branches on
 * it, and NullProvider throws for every protocol. Failures are reported as exceptions, never as
 * null results.
 */
package model2

import app.parsing.UriParser
import java.security.SecureRandom

sealed class ConfigProvider {
    abstract fun getConfig(protocol: VpnProtocol): ConnectionConfigEntity

    class PoolProvider(
        private val pool: List<ConnectionConfigEntity>
    ) : ConfigProvider() {
        override fun getConfig(protocol: VpnProtocol): ConnectionConfigEntity {
            // An empty pool throws here, because SecureRandom.nextInt(0) would otherwise throw
            // IllegalArgumentException.
            if (pool.isEmpty()) {
                throw NoSuchElementException("pool is empty")
            }
            // Picks an entry uniformly; with three entries, nextInt(3) returns 0, 1 or 2. The
            // protocol argument plays no part in the choice.
            return pool[SecureRandom().nextInt(pool.size)]
        }
    }

    /**
     * Wraps one raw configuration string. The timestamp is passed to UriParser for X_RAY and
     * becomes the nodeId for OpenVPN.
     */
    class StringConfig(
        private val config: String,
        private val timestamp: Long
    ) : ConfigProvider() {

        override fun getConfig(protocol: VpnProtocol): ConnectionConfigEntity {
            return when (protocol) {
                VpnProtocol.X_RAY -> {
                    // The scheme is the part of the URI before "://"
                    val scheme = ProtocolScheme.fromPrefix(config.substringBefore("://"))
                    // Only vless is parsed; ss, trojan, vmess and unknown schemes throw. A string
                    // with no "://" yields itself as the prefix, so it maps to Unknown unless it
                    // exactly equals a prefix.
                    when {
                        (scheme == ProtocolScheme.Vless) -> config.parseConfig()
                        else -> throw RuntimeException("Not supported")
                    }
                }

                // Both OpenVPN variants build the same entity. The raw string goes unchecked into
                // ovpnConfig, the UDP and TCP flags are 1, and every other field is blank, zero or
                // null.
                VpnProtocol.OPEN_VPN_TCP,
                VpnProtocol.OPEN_VPN_UDP -> ConnectionConfigEntity(
                    nodeId = timestamp,
                    ipAddress = "",
                    host = "",
                    scheme = "",
                    sharedKey = "",
                    ca = null,
                    ovpnTcpPort = null,
                    ovpnUdpPort = null,
                    ssPort = 0,
                    proxyPort = 0,
                    city = "",
                    accessUser = "",
                    accessKey = "",
                    expireSeconds = 0,
                    publicKey = null,
                    privateKey = null,
                    ovpnConfig = config,
                    wireguardConfig = null,
                    xrayConfig = null,
                    isIke2Supt = 0,
                    isXraySupt = 0,
                    isUdpSupt = 1,
                    isTcpSupt = 1,
                    isUdpXorSupt = 0,
                    isTcpXorSupt = 0
                )

                else -> throw RuntimeException("Not supported")
            }
        }

        /**
         * Passes the timestamp as a named argument and this string as the input to
         * UriParser.parse.
         */
        private fun String.parseConfig(): ConnectionConfigEntity {
            return UriParser.parse(timestamp = timestamp, this)
        }

        enum class ProtocolScheme(
            private val prefix: String
        ) {
            ShadowSocks("ss"),
            Trojan("trojan"),
            Vless("vless"),
            Vmess("vmess"),
            Unknown("");

            companion object Lookup {

                /**
                 * Matching is exact and case-sensitive, so "VLESS" or "vless " returns Unknown.
                 */
                fun fromPrefix(prefix: String): ProtocolScheme {
                    return when {
                        (prefix == ShadowSocks.prefix) -> ShadowSocks
                        (prefix == Trojan.prefix) -> Trojan
                        (prefix == Vless.prefix) -> Vless
                        (prefix == Vmess.prefix) -> Vmess
                        else -> Unknown
                    }
                }
            }
        }
    }

    /**
     * Provider with no configuration: every getConfig call throws, and toString prints Null.
     */
    data object NullProvider : ConfigProvider() {
        override fun getConfig(protocol: VpnProtocol): ConnectionConfigEntity {
            throw RuntimeException("Not supported")
        }

        override fun toString(): String {
            return "Null"
        }
    }
}

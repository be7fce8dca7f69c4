/*
 * Models a connection state as a sealed hierarchy, where each subtype carries a numeric code plus
 * the connection id, the update time and the protocol. Factory.create rebuilds a state from a
 * stored code, so the codes and its branches must stay in step. The codes are 1, 2, 4, 512 and
 * 1024, and two subtypes share code 1.
 */
package model2

@Suppress("DataClassPrivateConstructor")
sealed class ConnectionState(
    val code: Int
) {
    abstract val connectionId: Int
    abstract val updatedAt: Long
    abstract val protocol: VpnProtocol?

    data class Disconnected(
        override val connectionId: Int = 0,
        override val updatedAt: Long = System.currentTimeMillis(),
        override val protocol: VpnProtocol? = null
    ) : ConnectionState(1)

    /**
     * The defaults supply an id of 0, no protocol, and the current time in milliseconds, read each
     * time an instance is constructed.
     */
    data class Connecting(
        override val connectionId: Int = 0,
        override val updatedAt: Long = System.currentTimeMillis(),
        override val protocol: VpnProtocol? = null
    ) : ConnectionState(2)

    /**
     * Shares code 1 with Disconnected, so create returns Disconnected for it, and a round trip
     * through the code loses this subtype.
     */
    data class ChangeServerDisconnected(
        override val connectionId: Int = 0,
        override val updatedAt: Long = System.currentTimeMillis(),
        override val protocol: VpnProtocol? = null
    ) : ConnectionState(1)

    /**
     * Has no defaults, as does AuthFailed, so the id, time and protocol must all be passed
     * explicitly.
     */
    data class Connected(
        override val connectionId: Int,
        override val updatedAt: Long,
        override val protocol: VpnProtocol?
    ) : ConnectionState(4)

    data class Disconnecting(
        override val connectionId: Int = 0,
        override val updatedAt: Long = System.currentTimeMillis(),
        override val protocol: VpnProtocol? = null
    ) : ConnectionState(512)

    data class AuthFailed(
        override val connectionId: Int,
        override val updatedAt: Long,
        override val protocol: VpnProtocol?
    ) : ConnectionState(1024)

    companion object Factory {
        fun create(
            code: Int,
            connectionId: Int,
            updatedAt: Long,
            protocol: VpnProtocol?
        ): ConnectionState {
            // Codes 1 and 3, and any other unmatched code, fall through to Disconnected. For
            // example, create(4, 7, t, null) gives Connected(7, t, null).
            return when (code) {
                2 -> Connecting(
                    connectionId = connectionId,
                    updatedAt = updatedAt,
                    protocol = protocol
                )

                4 -> Connected(
                    connectionId = connectionId,
                    updatedAt = updatedAt,
                    protocol = protocol
                )

                512 -> Disconnecting(
                    connectionId = connectionId,
                    updatedAt = updatedAt,
                    protocol = protocol
                )

                1024 -> AuthFailed(
                    connectionId = connectionId,
                    updatedAt = updatedAt,
                    protocol = protocol
                )

                else -> {
                    Disconnected(
                        connectionId = connectionId,
                        updatedAt = updatedAt,
                        protocol = protocol
                    )
                }
            }
        }
    }
}

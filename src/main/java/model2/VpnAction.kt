/*
 * Commands for the engine, each carrying what it needs; Connect alone lets its protocol change
 * after creation.
 */
package model2

/**
 * What a caller asks the engine to do; label names the action in logs.
 */
sealed class VpnAction(val label: String) {
    class Connect(
        val server: Server,
        protocol: VpnProtocol,
        val changeIp: Boolean = false,
        val externalConfig: ConfigProvider = ConfigProvider.NullProvider,
        val disconnectIn: Long,
        val fallbackProtocol: VpnProtocol = protocol,
    ) : VpnAction("CONNECT") {
        /**
         * Only updateProtocol changes this, while fallbackProtocol keeps the constructor value:
         * built with IKEV2 and then updated to X_RAY, protocol is X_RAY and fallbackProtocol stays
         * IKEV2.
         */
        var protocol: VpnProtocol = protocol
            private set

        fun updateProtocol(protocol: VpnProtocol) {
            this.protocol = protocol
        }
    }

    class ChangeIp(val server: Server, val protocol: VpnProtocol, val disconnectIn: Long) : VpnAction("CHANGE_IP")

    class ChangeServer(val server: Server, val protocol: VpnProtocol) : VpnAction("CHANGE_SERVER")

    class AddExtraTime(val extraTime: Long) : VpnAction("ADD_EXTRA_TIME")

    /**
     * Cancel and Disconnect are single data objects, while the class-based actions compare by
     * identity.
     */
    data object Cancel : VpnAction("CANCEL")

    data object Disconnect : VpnAction("DISCONNECT")
}

/*
 * Gives a protocol label: OPEN_VPN_UDP shows as plain OpenVPN, every other protocol uses its
 * displayName.
 */
package protocol

import model2.VpnProtocol

fun protocolName(protocol: VpnProtocol): String {
    return when (protocol) {
        VpnProtocol.OPEN_VPN_UDP -> "OpenVPN"
        else -> protocol.displayName()
    }
}

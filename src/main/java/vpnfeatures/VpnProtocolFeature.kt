package vpnfeatures

import model2.VpnProtocol

/**
 * Protocol fallback: which protocol to try after a failed one.
 */
interface VpnProtocolFeature {
    /** True while another protocol than the first one tried (fallback) is left. */
    suspend fun prepareProtocol(fallbackProtocol: VpnProtocol): Boolean

    suspend fun retryWithNextProtocol(): VpnProtocol

    suspend fun switchProtocol(protocol: VpnProtocol)
}

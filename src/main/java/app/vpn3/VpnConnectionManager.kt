/*
 * Selects and stores the VPN protocol using the configurator flow, the global config flow and the
 * protocol repository. Each call takes the first emitted value, so it works from a snapshot
 * instead of following updates. getNextProtocol cycles through the protocols allowed for the
 * current protection state and country.
 */
package app.vpn3

import vpnfeatures.VpnConfigFeature
import vpnfeatures.VpnGlobalConfigFeature
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import model2.VpnConfig
import model2.VpnProtocol

class VpnConnectionManager(
    private val vpnProtocolRepository: VpnRepository,
    private val vpnGlobalConfigFeature: VpnGlobalConfigFeature,
    private val vpnConfiguratorFeature: VpnConfigFeature
) {
    suspend fun activateProtocol(protocol: VpnProtocol): Boolean {
        val config = vpnConfiguratorFeature.config.first()
        // A missing or disabled config returns false before any protocol lookup.
        if (config?.isEnabled() != true) return false
        // Returns true only when the given protocol differs from the one the rotation would pick
        // next.
        return getNextProtocol() != protocol
    }

    suspend fun fetchServers(): VpnProtocol = vpnProtocolRepository.validateWithErrorTrack()

    suspend fun getCurrentProtocol(): VpnProtocol? = vpnProtocolRepository.selectedProtocol().first()

    suspend fun getNextProtocol(): VpnProtocol {
        val globalConfig = vpnGlobalConfigFeature.observeGlobalConfig().first()

        val config = vpnConfiguratorFeature.config.first()
        val nextProtocols = config?.protocolsFor(
            isProtected = globalConfig?.isProtected ?: false,
            countryCode = globalConfig?.geolocation?.isoCode
        ).orEmpty()

        val lastProtocol = getCurrentProtocol()

        // indexOf returns -1 when no protocol is stored or the stored one is not in the list, so
        // the rotation restarts at index 0. With three protocols and the stored one at index 2, (2
        // + 1) % 3 selects index 0.
        val currentIndex = nextProtocols.indexOf(lastProtocol)

        // Wraps around to the first protocol after the last one
        val nextIndex = (currentIndex + 1) % nextProtocols.size

        return nextProtocols[nextIndex]
    }

    fun getVpnConfig(): Flow<VpnConfig?> = vpnConfiguratorFeature.config

    suspend fun selectProtocol(protocol: VpnProtocol) {
        vpnProtocolRepository.updateProtocol(protocol)
    }
}

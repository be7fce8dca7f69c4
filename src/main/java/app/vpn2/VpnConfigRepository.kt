/*
 * Reports the selected VPN protocol and the offered ones. It takes the country code and protected
 * flag from the global config and the protocol choices from the configurator config. The selection
 * lives in a StateHolder; selectedProtocol stores a configured default there when the selection is
 * empty, and validateWithErrorTrack answers from that flow.
 */
package app.vpn2

import ads.state.StateHolder
import app.vpn3.VpnRepository
import vpnfeatures.VpnConfigFeature
import vpnfeatures.VpnGlobalConfigFeature
import mapping.ProtocolMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import model2.VpnProtocol
import protocol.selection.ProtocolSelection

/**
 * VPN repository backed by the global config feature and the configurator feature.
 */
class VpnConfigRepository(
    private val vpnProtocolStorage: StateHolder,
    private val vpnGlobalConfigFeature: VpnGlobalConfigFeature,
    private val vpnConfiguratorFeature: VpnConfigFeature,
) : VpnRepository {

    override fun selectedProtocol(): Flow<VpnProtocol?> {
        return vpnProtocolStorage.state
            .onEach { storedSelection ->
                val globalConfig = vpnGlobalConfigFeature.observeGlobalConfig().first()
                val countryCode = globalConfig?.geolocation?.isoCode
                val appConfig = vpnConfiguratorFeature.config.first()
                // Store the configured default when nothing has been selected yet
                if (storedSelection == null && appConfig != null) {
                    // The null selection itself still reaches the mapper below; the stored default
                    // appears only if the storage emits again after this write.
                    updateProtocol(
                        appConfig.protocolFor(
                            isProtected = globalConfig?.isProtected ?: false,
                            countryCode = countryCode
                        )
                    )
                }
            }
            .map { ProtocolMapper.toVpnProtocol(it as ProtocolSelection?) }
            .distinctUntilChanged()
    }

    override suspend fun availableProtocols(): List<VpnProtocol> {
        val globalConfig = vpnGlobalConfigFeature.observeGlobalConfig().first()
        val countryCode = globalConfig?.geolocation?.isoCode
        val appConfig = vpnConfiguratorFeature.config.first()
        // A missing configurator config gives an empty list, and a missing global config means
        // isProtected false and no country code.
        return appConfig?.protocolsFor(
            isProtected = globalConfig?.isProtected ?: false,
            countryCode = countryCode
        ) ?: emptyList()
    }

    override suspend fun updateProtocol(protocol: VpnProtocol) = withContext(Dispatchers.IO) {
        // The storage write runs on the IO dispatcher, so a caller on the main thread is not
        // blocked by it.
        vpnProtocolStorage.setEvent(ProtocolMapper.toProtocolSelection(protocol))
    }

    override suspend fun validateWithErrorTrack(): VpnProtocol {
        val globalConfig = vpnGlobalConfigFeature.observeGlobalConfig().first()
        val countryCode = globalConfig?.geolocation?.isoCode
        val appConfig = vpnConfiguratorFeature.config.first()
        val fallbackProtocol = appConfig?.protocolFor(
            isProtected = globalConfig?.isProtected ?: false,
            countryCode = countryCode
        ) ?: VpnProtocol.X_RAY

        // Taking the first value also runs the default-storing step above when nothing is stored.
        // If the mapped value is still null, the fallback is returned, which is X_RAY when no
        // configurator config exists.
        val stored = selectedProtocol().first()
        return stored ?: fallbackProtocol
    }
}

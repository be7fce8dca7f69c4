/*
 * Holds the one installed Engine and hands out its features. Every getter reads the current
 * engine, so callers must run after StartConfig.start() has installed one.
 */
package dataservices

import app.vpn3.VpnRepository
import connection.status.ConnectionStatusObserver
import vpnfeatures.ConnectionStatisticsFeature
import vpnfeatures.VpnConfigFeature
import vpnfeatures.VpnConnectionConfigFeature
import vpnfeatures.VpnFeature
import vpnfeatures.VpnGlobalConfigFeature
import vpnfeatures.VpnProtocolFeature
import vpnfeatures.VpnStatsFeature
import vpnfeatures.VpnStatusFeature

/**
 * Entry point of the VPN engine: the features of the engine started by StartConfig.start().
 */
object DataServices {
    /**
     * Volatile, so an engine installed on one thread is seen by getters on other threads.
     */
    @Volatile
    private var engine: Engine? = null

    /**
     * Replaces any earlier engine; later getter calls return the new engine's features, while
     * objects already handed out keep those of the old one.
     */
    internal fun install(engine: Engine) {
        this.engine = engine
    }

    /**
     * Throws IllegalStateException with this message when no engine is installed yet.
     */
    private fun engine(): Engine = checkNotNull(engine) { "StartConfig.start() has not been called" }

    fun vpnFeature(): VpnFeature = engine().vpnFeature

    fun vpnStatsFeature(): VpnStatsFeature = engine().vpnStatsFeature

    fun vpnConnectionConfigFeature(): VpnConnectionConfigFeature = engine().vpnConnectionConfigFeature

    fun vpnGlobalConfigFeature(): VpnGlobalConfigFeature = engine().vpnGlobalConfigFeature

    fun vpnStatusFeature(): VpnStatusFeature = engine().vpnStatusFeature

    fun connectionStatisticsFeature(): ConnectionStatisticsFeature = engine().connectionStatisticsFeature

    fun vpnConfigFeature(): VpnConfigFeature = engine().vpnConfigFeature

    fun vpnProtocolFeature(): VpnProtocolFeature = engine().vpnProtocolFeature

    fun vpnRepository(): VpnRepository = engine().protocolRepository

    /** Where the VPN services report their status. */
    fun connectionStatusObserver(): ConnectionStatusObserver = engine().connectionStatusObserver
}

/*
 * Stand-in for strongSwan's VpnProfile (the fork's IKEv2 profile passed to CharonVpnService), not
 * served here: holds what the engine sets.
 */
package ikev2

import java.io.Serializable

/**
 * Write-only: there are no getters, where strongSwan's VpnProfile has getters that its service
 * reads to connect.
 */
class VpnProfile : Serializable {
    private var name: String? = null
    private var gateway: String? = null
    private var localId: String? = null
    private var remoteId: String? = null
    private var countryCode: String? = null
    private var username: String? = null
    private var password: String? = null
    private var vpnType: VpnType? = null
    private var flags = 0
    private var selectedAppsHandling = AppSelection.SELECTED_APPS_DISABLE
    private var selectedApps: List<String> = emptyList()

    fun setName(name: String) { this.name = name }
    fun setGateway(gateway: String) { this.gateway = gateway }
    fun setLocalId(localId: String) { this.localId = localId }
    fun setRemoteId(remoteId: String) { this.remoteId = remoteId }
    fun setCountryCode(countryCode: String) { this.countryCode = countryCode }
    fun setUsername(username: String) { this.username = username }
    fun setPassword(password: String) { this.password = password }
    fun setVpnType(vpnType: VpnType) { this.vpnType = vpnType }
    fun setFlags(flags: Int) { this.flags = flags }
    fun setSelectedAppsHandling(handling: AppSelection) { selectedAppsHandling = handling }
    fun setSelectedApps(apps: List<String>) { selectedApps = apps }

    enum class AppSelection {
        SELECTED_APPS_DISABLE,
        SELECTED_APPS_EXCLUDE
    }
}

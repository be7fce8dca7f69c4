package app.connect

import app.settings.Settings
import kotlinx.coroutines.flow.Flow

/**
 * The settings VpnConnector reads before it picks a server for a (re)connect.
 */
interface SettingsFeature {
    /** Whether the server is picked again while the VPN is ready, without an explicit connect. */
    fun isEnabled(): Boolean

    /** The stored settings; null while none are stored. */
    val settings: Flow<Entry?>

    interface Entry {
        val settings: Settings
    }
}

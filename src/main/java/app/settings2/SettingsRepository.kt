package app.settings2

import app.server.Server
import kotlinx.coroutines.flow.Flow
import location.LocationSelection

/**
 * The user's connection settings and the last server used, as SettingsFacade forwards them.
 */
interface SettingsRepository {
    val isAutoConnect: Boolean

    val isKillSwitchEnabled: Boolean

    val isFirstLaunch: Boolean

    fun clearSettings()

    fun getSettingsFlow(): Flow<LocationSelection?>

    fun getLastServer(): Server

    fun setLastServer(server: Server)

    fun saveSettings()

    fun restoreDefaults()

    fun resetCache()

    suspend fun fetchSettings()

    suspend fun updateSettings(settings: LocationSelection)
}

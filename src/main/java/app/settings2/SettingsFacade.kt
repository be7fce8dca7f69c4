/*
 * Wraps a settings repository so callers reach its flags, settings flow, last server and its
 * clear, save, reset, fetch and update operations through one object, with each member forwarding
 * straight to the repository.
 */
package app.settings2

import app.server.Server
import location.LocationSelection as Settings

class SettingsFacade(
    private val settingsRepository: SettingsRepository,
) {
    /**
     * Runs the repository clear operation on each call and returns its result, despite the get
     * prefix.
     */
    fun getClearSettings() = settingsRepository.clearSettings()

    val isAutoConnect: Boolean
        get() = settingsRepository.isAutoConnect

    val isKillSwitchEnabled: Boolean
        get() = settingsRepository.isKillSwitchEnabled

    val settingsFlow
        get() = settingsRepository.getSettingsFlow()

    /**
     * Both get and set go straight to the repository, so reads see whatever it currently holds.
     */
    var lastServer: Server
        get() = settingsRepository.getLastServer()
        set(value) = settingsRepository.setLastServer(value)

    val isFirstLaunch: Boolean
        get() = settingsRepository.isFirstLaunch

    fun saveSettings() = settingsRepository.saveSettings()

    fun getRestoreDefaults() = settingsRepository.restoreDefaults()

    fun getResetCache() = settingsRepository.resetCache()

    suspend fun fetchSettings() = settingsRepository.fetchSettings()

    /**
     * Unlike fetchSettings, this returns Unit whatever the repository call returns.
     */
    suspend fun updateSettings(settings: Settings) {
        settingsRepository.updateSettings(settings)
    }
}

package settings

import com.brivofen.feature.api.settings.entity.SettingsOption
import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import location.LocationSelection
import model2.VpnSettings

/**
 * Reads the single settings row; while no row is stored, split tunnelling counts as off.
 */
class SettingsFeatureImpl(
    database: VpnDatabase,
) : SettingsFeature {
    private val dao = database.serverDao()

    override fun observeSettings(): Flow<VpnSettings> =
        dao.observeSettings()
            .map { row -> VpnSettings(isRalleVelEnabled = row?.splitTunnel ?: false) }
            .distinctUntilChanged()

    override fun observeStoredSettings(): Flow<LocationSelection?> = dao.observeSettings()

    // The DAO writes blocking, so the write runs off the main thread.
    override suspend fun saveSettings(settings: LocationSelection) =
        withContext(Dispatchers.IO) { dao.saveSettings(settings) }

    override suspend fun applyOption(option: SettingsOption) {
        val current = dao.observeSettings().first()
            ?: LocationSelection(selectedLocationId = "", autoReconnect = false, killSwitch = false, splitTunnel = false)
        saveSettings(current.copy(selectedLocationId = option.value))
    }
}

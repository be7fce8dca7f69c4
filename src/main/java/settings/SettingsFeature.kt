package settings

import com.brivofen.feature.api.settings.entity.SettingsOption
import kotlinx.coroutines.flow.Flow
import location.LocationSelection
import model2.VpnSettings

interface SettingsFeature {
    fun observeSettings(): Flow<VpnSettings>

    /** The whole settings row, null while none is stored. */
    fun observeStoredSettings(): Flow<LocationSelection?>

    suspend fun saveSettings(settings: LocationSelection)

    /** Stores [option] as the selected location mode. */
    suspend fun applyOption(option: SettingsOption)
}

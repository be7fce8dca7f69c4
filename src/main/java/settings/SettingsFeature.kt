package settings

import kotlinx.coroutines.flow.Flow
import model2.VpnSettings

interface SettingsFeature {
    fun observeSettings(): Flow<VpnSettings>
}

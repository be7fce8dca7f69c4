package settings

import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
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
}

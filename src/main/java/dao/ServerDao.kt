package dao

import kotlinx.coroutines.flow.Flow
import location.LocationSelection

/**
 * The database's serverDao(), implemented by SettingsDaoImpl over the single settings row.
 */
interface ServerDao {
    fun observeSettings(): Flow<LocationSelection?>

    fun saveSettings(settings: LocationSelection)
}

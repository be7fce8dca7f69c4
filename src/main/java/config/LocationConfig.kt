package config

import com.brivofen.feature.api.settings.entity.SettingsOption

/**
 * The settings row (location.LocationSelection) with its location mode as a SettingsOption.
 */
data class LocationConfig(
    val locationId: SettingsOption,
    val autoReconnect: Boolean,
    val killSwitch: Boolean,
    val splitTunnel: Boolean,
)

/*
 * Converts location settings between the LocationConfig model and the LocationSelection DTO, and
 * carries the three flags across unchanged.
 */
package app.mapper2

import config.LocationConfig
import com.brivofen.feature.api.settings.entity.SettingsOption as LocationId
import location.LocationSelection

fun LocationConfig.toDto(): LocationSelection =
    LocationSelection(
        selectedLocationId = locationId.value,
        autoReconnect = autoReconnect,
        killSwitch = killSwitch,
        splitTunnel = splitTunnel
    )

/**
 * A null selection maps to null; otherwise fromValue turns the stored id back into a LocationId.
 */
fun LocationSelection?.toModel(): LocationConfig? = this?.let {
    LocationConfig(
        locationId = LocationId.fromValue(it.selectedLocationId),
        autoReconnect = it.autoReconnect,
        killSwitch = it.killSwitch,
        splitTunnel = it.splitTunnel
    )
}

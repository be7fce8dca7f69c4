package com.brivofen.feature.api.settings.entity

/**
 * A location mode chosen in the settings, by the id the settings row stores (column
 * selected_location).
 */
@JvmInline
value class SettingsOption(val value: String) {
    companion object {
        fun fromValue(value: String): SettingsOption = SettingsOption(value)
    }
}

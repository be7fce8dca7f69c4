/*
 * Shows three numeric text fields: the geolocation cache duration and the connection durations for
 * free and ads servers. Each edit is reported as its own SettingsEvent, and the values travel in
 * and out as plain strings.
 */
package app.debug.panel

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import app.debug.panel2.SettingsEvent

@Composable
internal fun DebugDurationsSection(
    cacheDuration: String,
    connectDuration: String,
    adsConnectDuration: String,
    onEvent: (SettingsEvent) -> Unit,
) {
    debugSection("Geo:")
    DebugTextFieldRow(
        value = cacheDuration,
        label = "Geo Cache duration",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(SettingsEvent.CacheDurationChanged(it)) },
    )
    debugSection("Connections:")
    DebugTextFieldRow(
        value = connectDuration,
        label = "Free servers (connection duration)",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(SettingsEvent.ConnectDurationChanged(it)) },
    )
    DebugTextFieldRow(
        value = adsConnectDuration,
        label = "Ads servers (connection duration)",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(SettingsEvent.AdsConnectDurationChanged(it)) },
    )
}

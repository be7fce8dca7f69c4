/*
 * Builds the S3 part of the debug panel: two range fields whose edits are forwarded as
 * SettingsEvents, with no state kept here.
 */
package app.debug.panel

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import app.debug.panel2.SettingsEvent

@Composable
internal fun s3Section(
    configExpirationRange: String,
    configDelayRange: String,
    onEvent: (SettingsEvent) -> Unit
) {
    debugSection("S3:")
    // Ranges use KeyboardType.Text rather than Number, so the range text can be typed freely. It
    // is passed on without parsing.
    DebugTextFieldRow(
        value = configExpirationRange,
        label = "Expiration time for configs from API (range)",
        keyboardType = KeyboardType.Text,
        onValueChange = { onEvent(SettingsEvent.ConfigExpirationRangeChanged(it)) }
    )
    DebugTextFieldRow(
        value = configDelayRange,
        label = "Delay after connect VPN to receive configs from API (range)",
        keyboardType = KeyboardType.Text,
        onValueChange = { onEvent(SettingsEvent.ConfigDelayRangeChanged(it)) }
    )
}

package app.debug.panel

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import app.debug.panel2.PanelEvent

/**
 * Durations stay as strings so the fields can hold empty or partial input. KeyboardType.Number
 * only picks the soft keyboard and does not restrict characters, so parsing happens wherever these
 * events are handled.
 */
@Composable
internal fun DebugDurationsSection(
    cacheDuration: String,
    connectDuration: String,
    adsConnectDuration: String,
    onEvent: (PanelEvent) -> Unit,
) {
    debugSection("Geo:")
    DebugTextFieldRow(
        value = cacheDuration,
        label = "Geo Cache duration",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(PanelEvent.CacheDurationChanged(it)) },
    )
    debugSection("Connections:")
    DebugTextFieldRow(
        value = connectDuration,
        label = "Free servers (connection duration)",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(PanelEvent.ConnectionDurationChanged(it)) },
    )
    DebugTextFieldRow(
        value = adsConnectDuration,
        label = "Ads servers (connection duration)",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(PanelEvent.AdsConnectionDurationChanged(it)) },
    )
}

/*
 * Builds the rate-dialog part of the debug panel: a heading, a debug checkbox and four interval
 * fields. Each control shows the value it is given and reports changes only through onEvent.
 */
package app.debug.panel

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import app.debug.panel2.SettingsEvent

@Composable
internal fun rateDialogSection(
    lastPositiveInterval: String,
    lastNegativeInterval: String,
    lastDismissInterval: String,
    minSessionInterval: String,
    useDebug: Boolean,
    onEvent: (SettingsEvent) -> Unit
) {
    debugSection("Rate dialog intervals:")
    // The checkbox sits above the interval fields, and its change is sent as its own event, apart
    // from the intervals.
    DebugCheckboxRow(
        checked = useDebug,
        text = "Use Debug",
        onCheckedChange = { onEvent(SettingsEvent.UseRateDebugChanged(it)) }
    )
    // KeyboardType.Number only sets the keyboard shown for input. The field value stays a String,
    // and the event receives it unparsed, so any non-numeric text must be handled by whoever
    // handles the event.
    DebugTextFieldRow(
        value = lastPositiveInterval,
        label = "Last positive interval",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(SettingsEvent.RatePositiveIntervalChanged(it)) }
    )
    DebugTextFieldRow(
        value = lastNegativeInterval,
        label = "Last negative interval",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(SettingsEvent.RateNegativeIntervalChanged(it)) }
    )
    DebugTextFieldRow(
        value = lastDismissInterval,
        label = "Last dismiss interval",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(SettingsEvent.RateDismissIntervalChanged(it)) }
    )
    DebugTextFieldRow(
        value = minSessionInterval,
        label = "Min session interval",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(SettingsEvent.RateMinSessionChanged(it)) }
    )
}

package app.debug.panel

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import app.debug.panel2.SettingsEvent

/**
 * Stateless: each field shows only the value passed in, so edits appear only after the caller
 * handles the emitted event and recomposes with the new string.
 */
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
    DebugCheckboxRow(
        checked = useDebug,
        label = "Use Debug",
        onCheckedChange = { onEvent(SettingsEvent.UseRateDebug(it)) }
    )
    // The number keyboard is only an input hint; the value stays a raw String and is not validated
    // or parsed here.
    DebugTextFieldRow(
        value = lastPositiveInterval,
        label = "Last positive interval",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(SettingsEvent.LastPositiveIntervalChanged(it)) }
    )
    DebugTextFieldRow(
        value = lastNegativeInterval,
        label = "Last negative interval",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(SettingsEvent.LastNegativeIntervalChanged(it)) }
    )
    DebugTextFieldRow(
        value = lastDismissInterval,
        label = "Last dismiss interval",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(SettingsEvent.LastDismissIntervalChanged(it)) }
    )
    DebugTextFieldRow(
        value = minSessionInterval,
        label = "Min session interval",
        keyboardType = KeyboardType.Number,
        onValueChange = { onEvent(SettingsEvent.MinSessionIntervalChanged(it)) }
    )
}

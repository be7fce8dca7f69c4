package app.debug.panel

import androidx.compose.runtime.Composable
import app.debug.panel2.SettingsEvent

@Composable
fun showVersionNameSection(
    versionName: String,
    useCustomVersion: Boolean,
    onEvent: (SettingsEvent) -> Unit
) {
    // The version shown is a fixed literal, so it ignores versionName and useCustomVersion.
    debugSection("Current `Version Name`: 8.4.1")

    DebugCheckboxRow(
        checked = useCustomVersion,
        text = "Use custom Version Name",
        onCheckedChange = { onEvent(app.debug.panel2.SettingsEvent.UseDebugVersionNameChanged(it)) }
    )

    // The field stays editable whether or not the checkbox above is set.
    DebugTextFieldRow(
        value = versionName,
        label = "Custom `Version Name`",
        onValueChange = { onEvent(app.debug.panel2.SettingsEvent.DebugVersionNameChanged(it)) }
    )
}

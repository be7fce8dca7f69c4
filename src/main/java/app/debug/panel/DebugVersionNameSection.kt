package app.debug.panel

import androidx.compose.runtime.Composable
import app.debug.panel2.SettingsEvent
import com.brivofen.globalconfig.build.AppBuildInfo
import org.koin.compose.koinInject

@Composable
fun showVersionNameSection(
    versionName: String,
    useCustomVersion: Boolean,
    onEvent: (SettingsEvent) -> Unit
) {
    // The version shown is the one the app started with: the custom one when it was enabled, else the built-in one.
    debugSection("Current `Version Name`: ${koinInject<AppBuildInfo>().versionName}")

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

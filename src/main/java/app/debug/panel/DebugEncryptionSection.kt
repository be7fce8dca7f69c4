/*
 * Shows the two encryption keys as text fields that can be edited only in the CUSTOM environment.
 * Edits to the first key send CreepyConfigChanged, and edits to the second send
 * CreepyConfigKeyChanged.
 */
package app.debug.panel

import androidx.compose.runtime.Composable
import app.debug.panel2.SettingsEvent
import com.brivofen.globalconfig.build.AppEnvironment

@Composable
internal fun DebugEncryptionSection(
    environment: AppEnvironment,
    encryptionKey: String,
    connectionEncryptionKey: String,
    onEvent: (SettingsEvent) -> Unit,
) {
    debugSection("Encryption")
    DebugTextFieldRow(
        value = encryptionKey,
        label = "Encryption key",
        enabled = environment == AppEnvironment.CUSTOM,
        onValueChange = { onEvent(SettingsEvent.CreepyConfigChanged(it)) },
    )
    // This field uses the same enabled rule as the one above, so a change of environment locks or
    // unlocks both keys together.
    DebugTextFieldRow(
        value = connectionEncryptionKey,
        label = "Connection Encryption key",
        enabled = environment == AppEnvironment.CUSTOM,
        onValueChange = { onEvent(SettingsEvent.CreepyConfigKeyChanged(it)) },
    )
}

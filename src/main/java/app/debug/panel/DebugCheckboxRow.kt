/*
 * Draws a checkbox beside a text label; the caller holds the checked state and must pass the new
 * value back in.
 */
package app.debug.panel

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
internal fun DebugCheckboxRow(
    checked: Boolean,
    text: String,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Only the box reacts to taps, because the row and the label have no click handler.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
        )
        Text(text)
    }
}

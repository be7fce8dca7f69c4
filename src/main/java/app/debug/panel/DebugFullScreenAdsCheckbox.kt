/*
 * Wraps the shared debug checkbox row with a fixed label for toggling full-screen ads.
 */
package app.debug.panel

import androidx.compose.runtime.Composable

@Composable
fun fullScreenAdsCheckbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    DebugCheckboxRow(
        checked = checked,
        text = "Show Full Screen advertisement",
        onCheckedChange = onCheckedChange
    )
}

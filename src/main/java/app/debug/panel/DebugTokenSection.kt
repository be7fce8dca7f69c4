/*
 * Displays the passed auth token under its own heading, with no event callback wired.
 */
package app.debug.panel

import androidx.compose.runtime.Composable

@Composable
fun showTokenSection(token: String) {
    debugSection("Auth token:")
    DebugTextFieldRow(
        value = token,
        label = "Auth token",
        false,
    )
}

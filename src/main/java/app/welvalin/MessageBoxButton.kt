/*
 * Declares a button description holding a test id, optional icons, title and style, an auto-close
 * flag, and a click action.
 */
package app.welvalin

import app.uikit.inputcontrols.ColorStyle

data class MessageBoxButton(
    val testId: String,
    val startIcon: Int? = null,
    val endIcon: Int? = null,
    val titleRes: Int? = null,
    val buttonStyle: ColorStyle? = null,
    val title: String? = null,
    val autoClose: Boolean = true,
    val action: () -> Unit
)

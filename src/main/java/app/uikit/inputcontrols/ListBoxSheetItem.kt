/*
 * Holds one sheet entry's title; id defaults to "empty" and titleColor is optional.
 */
package app.uikit.inputcontrols

import androidx.compose.ui.graphics.Color

data class ListBoxSheetItem(
    val id: String = "empty",
    val title: String,
    val titleColor: Color? = null
)

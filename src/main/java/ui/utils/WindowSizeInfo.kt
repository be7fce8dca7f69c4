/*
 * Holds a height in dp with the height and width classes derived from it.
 */
package ui.utils

import androidx.compose.ui.unit.Dp

data class WindowSizeInfo(
    val heightSize: Dp,
    val heightInfo: WindowType,
    val widthInfo: WindowType,
)

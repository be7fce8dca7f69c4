package app.uikit.inputcontrols

import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

/**
 * Border colour of an input field: Default keeps the field's own, Custom sets a colour resource.
 */
sealed class InputControlColor {
    data object Default : InputControlColor()
    data class Custom(@ColorRes val colorRes: Int) : InputControlColor()

    @Composable
    fun indicatorColor(): Color? = (this as? Custom)?.let { colorResource(id = it.colorRes) }
}

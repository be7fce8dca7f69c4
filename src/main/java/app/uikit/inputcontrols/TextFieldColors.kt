package app.uikit.inputcontrols

import androidx.compose.ui.graphics.Color

/**
 * Colours a field may override. Default overrides none.
 */
data class TextFieldColors(val indicatorColor: Color? = null) {
    companion object {
        val Default = TextFieldColors()
    }
}

package app.uikit.inputcontrols

/**
 * LARGE and SMALL differ in the button's minimum height.
 */
enum class ButtonSize { LARGE, SMALL }

package app.uikit.inputcontrols

/**
 * LARGE gets the larger minimum height and padding; SMALL the smaller ones.
 */
enum class TextFieldSize { LARGE, SMALL }

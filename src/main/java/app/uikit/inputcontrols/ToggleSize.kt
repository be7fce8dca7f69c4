package app.uikit.inputcontrols

/**
 * LARGE gets the larger text, icons and height; SMALL the smaller ones.
 */
enum class ToggleSize { LARGE, SMALL }

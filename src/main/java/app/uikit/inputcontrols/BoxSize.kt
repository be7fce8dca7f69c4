package app.uikit.inputcontrols

/**
 * LARGE gets the larger text and vertical padding; SMALL the smaller ones.
 */
enum class BoxSize { LARGE, SMALL }

package app.uikit.inputcontrols

/**
 * NONE gives square corners; CIRCLE fully rounded ends.
 */
enum class ToggleShape { NONE, CIRCLE }

package app.uikit.inputcontrols

/**
 * ERROR colours the alert title as an error; DEFAULT keeps the normal title colour.
 */
enum class AlertType { DEFAULT, ERROR }

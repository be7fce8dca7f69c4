package app.permissions

/**
 * The system dialog a permission request opens; the VPN consent dialog is its one kind.
 */
enum class Popup {
    Instance,
}

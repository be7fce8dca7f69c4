package app.apps

/**
 * An app on the device as stored in table app_exceptions: package name, label and icon (PNG).
 */
class InstalledApp(
    val packageName: String,
    val name: String,
    val icon: ByteArray,
)

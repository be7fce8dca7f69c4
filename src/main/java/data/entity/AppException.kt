package data.entity

/**
 * A row of table app_exceptions: an app left out of the tunnel, keyed by its package name.
 */
class AppException(
    val id: String,
    val icon: ByteArray,
    val name: String,
)

package model2

/**
 * Connection status as the app sees it, mapped from the engine's ConnectionState.
 */
sealed class AppStatus {
    data class Connected(val connectionId: Int, val updatedAt: Long) : AppStatus()
    data class Connecting(val connectionId: Int, val updatedAt: Long) : AppStatus()
    data class Disconnected(val connectionId: Int, val updatedAt: Long) : AppStatus()
    data class Failed(val connectionId: Int, val updatedAt: Long) : AppStatus()
    data class Unknown(val connectionId: Int, val updatedAt: Long) : AppStatus()
    data object Ready : AppStatus()
    data object Error : AppStatus()
}

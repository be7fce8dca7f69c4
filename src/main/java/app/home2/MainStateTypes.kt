package app.home2

/**
 * What the config-home screen's connection is doing; Idle carries the config it last used, if any.
 */
sealed class ConnectionEvent {
    data class Idle(val configId: Long?) : ConnectionEvent()
}

/** The username and password sheet; MainState holds one while the sheet is shown. */
class UsernamePasswordVisibility

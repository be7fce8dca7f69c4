package app.event

/**
 * The tunnel state as the home screen shows it.
 */
enum class ConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting,
    DisconnectedChangeServer,
}

/**
 * What a click on the connect button asked for; the view model carries it out and resets it to
 * [Empty].
 */
enum class ClickBrowser {
    Empty,
    StartConnection,
    StartDisconnection,
    StartCanceling,
    StartChangingServer,
}

/** Where a popup was asked for; only the info placement is used. */
enum class CommandSource { Info }

/** When an interstitial is shown; only on connection. */
enum class AccountState { OnConnection }

/**
 * Events the home screen's effects send to its view model.
 */
sealed class UiEvent {
    data object ChangeServerRequested : UiEvent()
    data object OnMenuDismissed : UiEvent()
    data object OnBackFromServers : UiEvent()
    data object ProcessingRateAppSheetRequested : UiEvent()
    data object RevokeVpnPermission : UiEvent()
    data class UpdateIsOnTv(val isOnTv: Boolean) : UiEvent()
    data object ClickConnection : UiEvent()
    data object OpenSignInScreen : UiEvent()
    data object ForceLogout : UiEvent()
}

/*
 * Menu screen events for a handler to match on. The data objects carry nothing, while three
 * classes carry a logout result flag, a text or a route.
 */
package account.ui

/**
 * Events from the menu screen and its logout sheet and alert.
 */
sealed class MenuEvent {
    data object BackEvent : MenuEvent()
    /**
     * value holds the outcome of the logout.
     */
    data class LogoutResultEvent(val value: Boolean) : MenuEvent()
    data object CancelEvent : MenuEvent()
    data object LogoutConfirmEvent : MenuEvent()
    data object LogoutEvent : MenuEvent()
    data object SupportEvent : MenuEvent()
    data class TextEvent(val text: String) : MenuEvent()
    data object ProfileEvent : MenuEvent()
    data object SettingsEvent : MenuEvent()
    data class NamedTextEvent(val route: String) : MenuEvent()
    data object PrivacyEvent : MenuEvent()
    data object RateEvent : MenuEvent()
    data object HelpEvent : MenuEvent()
    data object ShareEvent : MenuEvent()
}

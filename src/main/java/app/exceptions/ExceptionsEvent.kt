/*
 * Events from the exceptions screen; AppClicked carries the tapped row's index.
 */
package app.exceptions

sealed class ExceptionsEvent {
    data object Back : ExceptionsEvent()
    data object AllApps : ExceptionsEvent()
    data class AppClicked(val index: Int) : ExceptionsEvent()
}

/*
 * Events handled by ExcludeViewModel: clicking an installed app, and closing.
 */
package app.rallevel.all

import app.apps.AppItem

sealed class ExcludeEvent {
    data class ClickApp(val app: AppItem) : ExcludeEvent()
    data object Close : ExcludeEvent()
}

/*
 * Events handled by ExcludeViewModel: clicking an installed app, and closing.
 */
package app.rallevel.all

import app.model.InstalledApp

sealed class ExcludeEvent {
    data class ClickApp(val app: InstalledApp) : ExcludeEvent()
    data object Close : ExcludeEvent()
}

/*
 * Holds installed apps with their exclusion flags; the list starts empty.
 */
package app.rallevel.all

import app.apps.AppItem
import app.util.ConfigList
import app.util.Lists

data class ExcludeState(val exceptedApps: ConfigList<AppItem> = Lists.empty()) {
    override fun toString(): String = "State(exceptedApps=$exceptedApps)"
}

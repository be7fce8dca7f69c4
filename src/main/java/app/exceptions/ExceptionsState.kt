package app.exceptions

import app.util.ConfigList
import app.util.Lists

/**
 * The list starts empty, so the screen shows no apps until the first list arrives from the view
 * model.
 */
data class State(
    val exceptedApps: ConfigList<ExceptionsAppItem> = Lists.empty(), //список приложений, не защищенных vpn
)

package app.server

import kotlinx.coroutines.flow.Flow

/**
 * The servers the app offers; the home screen connects to the selected one.
 */
interface ServerFeature {
    /** The server the user selected (or the app picked), null until there is one. */
    fun observeSelectedServer(): Flow<Server?>
}

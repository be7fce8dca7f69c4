package app.event

import android.content.Context
import model2.ConnectionConfigEntity

/**
 * Takes one ConnectionConfigEntity per call; handleEvent currently has no side effects.
 */
class AppEventHandler(
    private val context: Context,
) {

    suspend fun handleEvent(event: ConnectionConfigEntity) {
        // Events are currently not handled.
    }
}

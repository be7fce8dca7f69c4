/*
 * A suspending callback that only writes a debug log and changes no state.
 */
package app.event

import app.logging.Crashlytics as AppLog
import model2.ConnectionConfigEntity

/**
 * Logs the node selected for the next connection.
 */
internal class SelectedNodeLogCoroutine : suspend (ConnectionConfigEntity?) -> Unit {
    override suspend fun invoke(selectedNode: ConnectionConfigEntity?) {
        // A null config logs as "null" through the safe call instead of failing.
        AppLog.logDebug(
            "HomeViewModel",
            "selected node to connect = ${selectedNode?.nodeId}"
        )
    }
}

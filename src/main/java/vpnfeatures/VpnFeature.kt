package vpnfeatures

import kotlinx.coroutines.flow.Flow
import model2.AppStatus
import model2.VpnAction

/**
 * Connect, disconnect and the other actions of the engine, with the status they lead to.
 */
interface VpnFeature {
    val state: Flow<AppStatus>

    /** Errors of the last actions: no internet, auth failed, no protocol left. */
    val events: Flow<Throwable>

    suspend fun performAction(action: VpnAction)
}

/*
 * Each run, while the lifecycle is resumed, compares the held connection state with the current
 * VPN permission, logs both values and asks through the callback for revocation when they
 * disagree.
 */
package app.event

import app.event.State as HomeState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import app.logging.Crashlytics as AppLogger
import viewstate.AboutStateHolder
import app.vpn.VpnPermission
import kotlinx.coroutines.CoroutineScope

/**
 * On resume, requests revoking the VPN permission when connected but the permission is missing.
 */
class RevokePermissionEffect(
    private val stateHolder: AboutStateHolder<HomeState>,
    private val onEvent: (UiEvent) -> Unit,
    private val lifecycleState: State<Lifecycle.State>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when (getLifecycleStateValue(lifecycleState)) {
            Lifecycle.State.RESUMED -> {
                // Only ConnectionState.Connected counts, so any other connection state never
                // triggers revocation.
                val isConnected = stateHolder.currentState().connectionState == ConnectionState.Connected
                val hasPermission = VpnPermission.isPermissionGranted()
                // The log label hasConnect holds the permission result, not the connection flag.
                AppLogger.logDebug("HomeScreen", "Check life services >> hasConnect = $hasPermission, isConnected $isConnected")

                // Example: connected true with permission false sends RevokeVpnPermission, while
                // any other pair only logs.
                if (isConnected && !hasPermission) {
                    AppLogger.logDebug("HomeScreen", "Check life services >> call RevokeVpnPermission")
                    onEvent(UiEvent.RevokeVpnPermission)
                }
            }
            else -> Unit
        }
    }
}

/*
 * While enabled, runs a VPN permission request through a VpnPermissionController built from
 * Popup.Instance. It collects the controller's state flow, launches the system consent intent when
 * that state calls for a request, and passes the activity result back to the controller along with
 * onResult. With dismissOnExit set, a cleanup state releases the permission and clears the
 * controller, and leaving composition dismisses the controller.
 */
package app.permissions

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import app.vpn.VpnPermission

@Composable
fun VpnPermissionHandler(
    enabled: Boolean = false,
    dismissOnExit: Boolean = false,
    onResult: (Boolean) -> Unit
) {
    if (!enabled) {
        return
    }

    val context = LocalContext.current
    // The host context must be an Activity, or this cast throws.
    val activity = context as Activity
    // Past the early return, enabled is always true, so this key keeps one controller across
    // recompositions.
    val controller = remember(enabled) { VpnPermissionController(Popup.Instance, dismissOnExit) }
    val permissionState = controller.state().collectAsState()
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result -> onPermissionResult(controller, onResult, result) }
    )

    // Launches the system permission screen when a request is pending; a missing
    // intent or a failed launch is reported as granted.
    LaunchedEffect(
        permissionState.value.shouldRequest()
    ) {
        if (permissionState.value.shouldRequest()) {
            val intent = VpnPermission.prepareIntent(activity)
            if (intent != null) {
                runCatching { launcher.launch(intent) }.onFailure { onResult(true) }
            } else {
                onResult(true)
            }
        }
    }

    LaunchedEffect(
        permissionState.value.shouldCleanup(),
        enabled
    ) {
        // Also keyed on enabled, but cleanup only runs when dismissOnExit was requested.
        if (dismissOnExit && permissionState.value.shouldCleanup()) {
            VpnPermission.release(activity)
            controller.clear()
        }
    }

    DisposableEffect(enabled) {
        onDispose {
            if (dismissOnExit) {
                controller.dismiss()
            }
        }
    }
}

private fun onPermissionResult(
    controller: VpnPermissionController,
    onResult: (Boolean) -> Unit,
    result: ActivityResult
) {
    // Only RESULT_OK counts as granted; a cancelled screen or any other code is reported as false.
    controller.onResult(
        result.resultCode == Activity.RESULT_OK,
        onResult
    )
}

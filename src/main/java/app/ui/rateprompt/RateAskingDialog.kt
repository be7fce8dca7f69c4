/*
 * Shows a message sheet with a title, a description and two buttons that call the caller's yes and
 * no callbacks; whether it is shown follows isVisible.
 */
package app.ui.rateprompt

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.welvalin.MessageBoxButton
import app.welvalin.MessageBoxSheet

@Composable
fun WatchAdsSheet(
    isVisible: Boolean,
    onYes: () -> Unit,
    onNot: () -> Unit,
    onClose: () -> Unit,
) {
    // Each button takes its label from a string resource and has a fixed testId; onClose is passed
    // on separately from the two button actions, and cancelable is set to false.
    MessageBoxSheet(
        show = isVisible,
        title = stringResource(com.vpnplanet.free.uikit.R.string.Z3),
        description = stringResource(com.vpnplanet.free.uikit.R.string.Y3),
        firstButton = MessageBoxButton(
            testId = "id_rate_asking_button_yes",
            titleRes = com.vpnplanet.free.uikit.R.string.X3,
            action = onYes,
        ),
        secondButton = MessageBoxButton(
            testId = "id_rate_asking_button_no",
            titleRes = com.vpnplanet.free.uikit.R.string.W3,
            action = onNot,
        ),
        onClose = onClose,
        cancelable = false,
    )
}

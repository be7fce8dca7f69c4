/*
 * Asks the user whether to rate the app, using a MessageBoxSheet with a title, a description, yes
 * and no buttons and a close icon. Each button runs its own callback, and whether the sheet shows
 * depends only on the musVisible flag passed as show.
 */
package app.welvalin

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.vpnplanet.free.uikit.R

@Composable
fun RateAppSheet(
    musVisible: Boolean,
    onYes: () -> Unit,
    onNot: () -> Unit,
    onClose: () -> Unit
) {
    MessageBoxSheet(
        show = musVisible,
        title = stringResource(R.string.F2),
        description = stringResource(R.string.E2),
        firstButton = MessageBoxButton(
            testId = "id_rate_asking_button_yes",
            titleRes = R.string.b4,
            action = onYes
        ),
        secondButton = MessageBoxButton(
            testId = "id_rate_asking_button_no",
            titleRes = R.string.u2,
            action = onNot
        ),
        onClose = onClose,
        showCloseIcon = true
    )
}

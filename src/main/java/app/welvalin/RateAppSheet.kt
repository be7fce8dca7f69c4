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
    // Yes is the first button and no is the second. The close button is shown and routes to
    // onClose.
    MessageBoxSheet(
        musVisible = musVisible,
        musTitle = stringResource(R.string.F2),
        musMessage = stringResource(R.string.E2),
        musFirstButton = MessageBoxButton(
            testId = "id_rate_asking_button_yes",
            titleRes = R.string.b4,
            onClick = onYes
        ),
        musSecondButton = MessageBoxButton(
            testId = "id_rate_asking_button_no",
            titleRes = R.string.u2,
            onClick = onNot
        ),
        musOnClose = onClose,
        musShowCloseButton = true
    )
}

/*
 * Shows a bottom sheet with a heading and one full-width button, and only while visible is true.
 * Dismissing the sheet calls onClose directly through onDismiss. Pressing the button instead
 * starts a coroutine in the scope owned by the outer composable. That coroutine first calls the
 * sheet's own close lambda, waits 300 ms, and then calls onClose.
 */
package app.auth.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.testing.testTag as accessibilityId
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomBottomSheet
import app.uikit.inputcontrols.CustomButton
import com.vpnplanet.free.uikit.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ResetPasswordSuccessSheet(
    visible: Boolean,
    onClose: () -> Unit,
) {
    // The scope is remembered here, outside the sheet content, so a coroutine started by the
    // button is not cancelled when the sheet content leaves composition. It is cancelled only when
    // ResetPasswordSuccessSheet itself leaves.
    val scope = rememberCoroutineScope()

    // Hiding depends on the caller setting visible to false; onClose is the only signal it gets.
    if (visible) {
        CustomBottomSheet(
            onDismiss = onClose,
            containerColorRes = R.color.o
        ) { closeLambda ->
            SuccessSheetContent(scope, onClose, closeLambda)
        }
    }
}

@Composable
private fun ColumnScope.SuccessSheetContent(
    scope: CoroutineScope,
    onClose: () -> Unit,
    closeLambda: () -> Unit
) {
    Column(
        modifier = Modifier
            .accessibilityId("id_authorization_view_reset_password_success_container")
            .padding(Dimens.spacing())
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.Y2),
            color = colorResource(R.color.n),
            style = AppTypography.boldStyle28
        )
        Spacer(modifier = Modifier.height(Dimens.gap()))
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spacing())
        ) {
            // weight(1f) stretches this single button across the whole Row.
            CustomButton(
                testId = "id_authorization_view_reset_password_ok_button",
                text = stringResource(R.string.w2),
                modifier = Modifier.weight(1f),
                colorStyle = ColorStyle.Green,
                buttonSize = ButtonSize.LARGE,
                onClick = {
                    runAfterDelay(scope, closeLambda, onClose)
                }
            )
        }
    }
}

/**
 * For a press at t=0, beforeDelay runs at once and afterDelay runs at about 300 ms. If the scope
 * is cancelled during the delay, afterDelay never runs.
 */
private fun runAfterDelay(
    scope: CoroutineScope,
    beforeDelay: () -> Unit,
    afterDelay: () -> Unit
) {
    scope.launch {
        beforeDelay()
        delay(300)
        afterDelay()
    }
}

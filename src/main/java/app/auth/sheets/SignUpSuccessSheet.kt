/*
 * Shows, while visible is true, a bottom sheet confirming sign-up for the given email: logo,
 * title, the email, a highlighted message box and one button. Dismissing the sheet calls onClose.
 * The button instead closes the sheet through the close callback that CustomBottomSheet supplies,
 * then calls onSuccess 300 ms later from a coroutine scope held by this function. Test tags on the
 * container, title and button let UI tests find those nodes.
 */
package app.auth.sheets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vpnplanet.free.uikit.R
import app.icons.AppLogoIcon
import app.uikit.testing.testTag
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomBottomSheet
import app.uikit.inputcontrols.CustomButton
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun showSignUpSuccessSheet(
    visible: Boolean,
    email: String,
    onClose: () -> Unit,
    onSuccess: () -> Unit
) {
    // The scope is remembered before the early return, so it stays in composition while visible is
    // false. A coroutine started by the button is therefore not cancelled if the sheet is hidden
    // during the pause.
    val scope = rememberCoroutineScope()
    // When visible is false nothing is drawn, and neither callback can fire from this call.
    if (!visible) return
    // onClose is wired only to dismissal, so the button path never calls it directly.
    CustomBottomSheet(
        onDismiss = onClose,
        containerColorRes = R.color.o
    ) { close: () -> Unit ->
        Column(
            modifier = Modifier
                .testTag("id_authorization_view_auth_by_email_success_container")
                .padding(Dimens.horizontalPadding())
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(Dimens.smallSpacing()))
            // With a null contentDescription the logo is treated as decorative and skipped by
            // accessibility services.
            Image(
                imageVector = AppLogoIcon,
                contentDescription = null,
                modifier = Modifier.size(110.dp)
            )
            Spacer(modifier = Modifier.height(Dimens.mediumSpacing()))
            Text(
                text = stringResource(R.string.d0),
                modifier = Modifier
                    .testTag("id_authorization_view_success_email_title"),
                color = colorResource(R.color.p),
                style = AppTypography.semiBoldStyle24
            )

            Spacer(modifier = Modifier.height(Dimens.mediumSpacing()))
            // The email is shown exactly as passed in. An empty string still takes its spacing but
            // shows no text.
            Text(
                text = email,
                color = colorResource(R.color.n),
                style = AppTypography.boldStyle28
            )
            Spacer(modifier = Modifier.height(Dimens.mediumSpacing()))
            // background is applied before fillMaxWidth and padding, so the rounded coloured box
            // spans the full width and encloses the padding around the text.
            Text(
                text = stringResource(R.string.c0),
                modifier = Modifier
                    .background(
                        colorResource(R.color.w),
                        RoundedCornerShape(Dimens.cornerRadius())
                    )
                    .fillMaxWidth()
                    .padding(
                        horizontal = Dimens.horizontalPadding(),
                        vertical = Dimens.verticalPadding()
                    ),
                color = colorResource(R.color.p),
                textAlign = TextAlign.Center,
                style = AppTypography.normalStyle22
            )
            Spacer(modifier = Modifier.height(Dimens.largeSpacing()))
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(Dimens.rowSpacing()),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) on the only child of the Row makes the button take the whole row
                // width.
                CustomButton(
                    text = stringResource(R.string.b0),
                    modifier = Modifier.weight(1f),
                    colorStyle = ColorStyle.Green,
                    buttonSize = ButtonSize.LARGE,
                    testId = "id_authorization_view_understand_button",
                    onClick = {
                        // Close the sheet first, then report success after a short pause
                        scope.launch {
                            close()
                            // close is a plain function, not a suspend one. It returns at once, so
                            // onSuccess runs about 300 ms after close returns, on the same
                            // coroutine.
                            delay(300)
                            onSuccess()
                        }
                    }
                )
            }
        }
    }
}

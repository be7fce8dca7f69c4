/*
 * Draws the VPN permission dialog card, with a title, a description and a right-aligned row of
 * Cancel and OK buttons stacked top down. It holds no state: the two click callbacks go straight
 * to the buttons, so the caller decides what each click does and when the card is shown. The
 * button labels come from the shared lambdas in VpnAlertComposables.
 */
package app.ui.vpnalert

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import app.uikit.testing.testTag
import app.theme.Dimens
import com.vpnplanet.free.uikit.R

/**
 * The VPN permission alert dialog
 */
@Composable
fun VpnAlert(
    modifier: Modifier = Modifier,
    onOkClick: () -> Unit,
    onCancelClick: () -> Unit
) {

    // Padding comes after background and border, so the fill and outline cover the whole card
    // while only the content is inset; the fill and the outline take their corner radii from
    // separate dimensions.
    Column(
        modifier = modifier
            .background(
                color = colorResource(R.color.alert_background),
                shape = RoundedCornerShape(Dimens.alertSpacing()),
            )
            .border(
                width = Dimens.borderWidth(),
                color = colorResource(R.color.alert_border),
                shape = RoundedCornerShape(Dimens.borderCornerRadius())
            )
            .padding(Dimens.horizontalPadding(), Dimens.alertSpacing()),

        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title color is a fixed black, unlike the other texts, which read their colors from
        // resources.
        Text(
            modifier = Modifier.testTag("id_connect_permission_alert_title"),
            text = stringResource(R.string.connect_permission_alert_title),
            color = Color.Black,
            fontSize = 20.sp
        )

        Spacer(modifier = Modifier.height(Dimens.alertSpacing()))

        Text(
            modifier = Modifier.testTag("id_connect_permission_alert_description"),
            text = stringResource(R.string.connect_permission_alert_description),
            color = colorResource(R.color.alert_text),
            fontSize = 16.sp,
            lineHeight = 24.sp
        )

        Spacer(modifier = Modifier.height(Dimens.alertSpacing()))

        // Full width lets Arrangement.End push the buttons to the right edge; without it the row
        // would wrap its buttons and sit at the column's start.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {

            // Cancel comes first so that, with end arrangement, OK is the rightmost button.
            TextButton(
                onClick = onCancelClick,
                content = VpnAlertComposables.cancelButtonLambda,
            )

            Spacer(modifier = Modifier.width(Dimens.buttonSpacing()))

            TextButton(
                onClick = onOkClick,
                content = VpnAlertComposables.okButtonLambda,
            )
        }
    }
}

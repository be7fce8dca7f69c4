/*
 * Lays out two equal-width buttons side by side, one for the policy and one for the terms, each
 * forwarding its tap to a caller-supplied callback that does nothing by default.
 */
package app.uikit.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.theme.Dimens
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton
import com.vpnplanet.free.uikit.R

@Composable
fun TermsAndPolicy(
    modifier: Modifier = Modifier,
    onPolicyClick: () -> Unit = {},
    onTermsClick: () -> Unit = {},
) {
    // One spacing value serves as both the outer padding and the gap between the buttons, and
    // weight(1f) on each child splits the remaining width evenly between them.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(all = Dimens.spacing()),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spacing()),
        verticalAlignment = Alignment.Top
    ) {
        // The testId strings give UI tests a stable handle on each button, independent of the
        // localized label text.
        CustomButton(
            testId = "id_button_policy",
            text = stringResource(R.string.c),
            modifier = Modifier.weight(1f),
            colorStyle = ColorStyle.Text,
            onClick = onPolicyClick,
            shape = RoundedCornerShape(Dimens.cornerRadius())
        )

        CustomButton(
            testId = "id_button_terms",
            text = stringResource(R.string.d),
            modifier = Modifier.weight(1f),
            colorStyle = ColorStyle.Text,
            onClick = onTermsClick,
            shape = RoundedCornerShape(Dimens.cornerRadius())
        )
    }

}

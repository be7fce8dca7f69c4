/*
 * Supplies the two button labels of the permission alert as composable lambdas with a RowScope
 * receiver, so they fit a TextButton content slot as they are. Each label reads its string and
 * color resources during composition, carries a test tag and uses 16sp text. Because the lambdas
 * are object properties, callers get the same instance on every recomposition.
 */
package app.ui.vpnalert

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import app.uikit.testing.testTag
import com.vpnplanet.free.uikit.R

object VpnAlertComposables {
    val cancelButtonLambda: @Composable RowScope.() -> Unit = { cancelButton() }
    val okButtonLambda: @Composable RowScope.() -> Unit = { okButton() }

    @Composable
    private fun RowScope.cancelButton() {
        val modifier = Modifier.testTag("id_connect_permission_alert_cancel_button")

        val text = stringResource(R.string.connect_permission_alert_cancel)
        val color = colorResource(R.color.alert_text)

        Text(
            modifier = modifier,
            text = text,
            color = color,
            fontSize = 16.sp
        )
    }

    @Composable
    private fun RowScope.okButton() {
        val modifier = Modifier.testTag("id_connect_permission_alert_ok_button")

        val text = stringResource(R.string.connect_permission_alert_ok)
        // OK takes its own color resource, while Cancel shares alert_text with the dialog
        // description.
        val color = colorResource(R.color.alert_ok_text)

        Text(
            modifier = modifier,
            text = text,
            color = color,
            fontSize = 16.sp
        )
    }
}

/*
 * Renders a single-line email field on the shared CustomTextField, with a fixed test id and an
 * indicator color picked from an optional color resource. The keyboard uses the email layout with
 * a Next action, and the caller owns the text, getting each edit through onValueChange.
 */
package feature.auth.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import app.uikit.inputcontrols.CustomTextField
import app.uikit.inputcontrols.InputControlColor
import app.uikit.testing.testTag as testId
import com.vpnplanet.free.uikit.R

@Composable
fun InputEmail(
    modifier: Modifier = Modifier,
    value: String,
    colorRes: Int? = null,
    onValueChange: (String) -> Unit
) {
    // A non-null colorRes wins and is wrapped as a custom color; null falls back to the default
    // indicator color.
    val inputControlColor = when {
        colorRes != null -> InputControlColor.Custom(colorRes)
        else -> InputControlColor.Default
    }

    CustomTextField(
        modifier = modifier.testId("id_authorization_view_et_email"),
        value = value,
        hint = stringResource(R.string.input_email_hint),
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Next
        ),
        indicatorColor = inputControlColor.indicatorColor(),
        onValueChange = onValueChange
    )
}

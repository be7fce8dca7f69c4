/*
 * Renders a single-line password field on the shared CustomTextField with a fixed test id, an
 * optional custom indicator color and a Done key that calls onDone. The caller owns the text and
 * the showPassword flag, and edits come back through onValueChange.
 */
package feature.auth.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import app.uikit.inputcontrols.CustomTextField
import app.uikit.inputcontrols.InputControlColor
import app.uikit.testing.testTag as testId
import app.theme.Dimens
import com.vpnplanet.free.uikit.R

@Composable
fun InputPassword(
    value: String,
    colorRes: Int? = null,
    onValueChange: (String) -> Unit,
    onDone: () -> Unit,
    showPassword: Boolean
) {
    // A non-null colorRes wins over the default indicator color.
    val controlColor = when {
        colorRes != null -> InputControlColor.Custom(colorRes)
        else -> InputControlColor.Default
    }

    // Masking is only visual: with showPassword false the shown characters are replaced, but value
    // and onValueChange still carry the plain text. The end padding uses its own dimension, unlike
    // the other three sides.
    CustomTextField(
        modifier = Modifier.testId("id_authorization_view_et_password"),
        value = value,
        hint = stringResource(R.string.input_password_hint),
        singleLine = true,
        indicatorColor = controlColor.indicatorColor(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Done
        ),
        onDone = onDone,
        visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
        contentPadding = PaddingValues(
            start = Dimens.inputPadding(),
            end = Dimens.inputEndPadding(),
            top = Dimens.inputPadding(),
            bottom = Dimens.inputPadding()
        ),
        onValueChange = onValueChange
    )
}

/*
 * Renders one debug-panel row: a text field that takes the width left over, then, optionally,
 * copyText applied to the same string. The field keeps no state of its own. It shows only `value`,
 * and edits reach the caller only through `onValueChange`. With the default no-op callback, typing
 * never changes the shown text.
 */
package app.debug.panel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.KeyboardType
import app.theme.AppTypography
import app.theme.Dimens
import com.vpnplanet.free.uikit.R

// Строка debug-панели: текстовое поле с подписью и, при showCopy, copyText для значения.
@Composable
fun DebugTextFieldRow(
    value: String,
    label: String,
    enabled: Boolean = true,
    onValueChange: (String) -> Unit = {},
    keyboardType: KeyboardType = KeyboardType.Text,
    showCopy: Boolean = true
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.defaultSpacing())
    ) {
        // `weight(1f)` lets the field take whatever width the trailing item leaves, so that item
        // keeps its natural size.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            enabled = enabled,
            label = {
                Text(
                    text = label,
                    style = AppTypography.normalStyle20,
                    color = colorResource(R.color.label_text),
                )
            },
            textStyle = AppTypography.mediumStyle24,
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType
            )
        )
        // copyText gets the caller's current `value`, not unsaved keystrokes.
        if (showCopy) {
            copyText(value)
        }
    }
}

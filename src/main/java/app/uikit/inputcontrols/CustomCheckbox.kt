package app.uikit.inputcontrols

import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource

import com.vpnplanet.free.uikit.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomCheckbox(
    modifier: Modifier = Modifier,
    checked: Boolean = true,
    enabled: Boolean = true,
    onCheckedChange: () -> Unit,
) {
    // When disabled, Checkbox gets a null callback and is not clickable. The new value is ignored
    // and the caller flips checked. remember is keyed on enabled and the callback, so the choice
    // follows them.
    val onValueChange = remember<((Boolean) -> Unit)?>(enabled, onCheckedChange) {
        if (enabled) {
            { _ -> onCheckedChange() }
        } else {
            null
        }
    }
    // Drops the minimum touch-target padding so the checkbox takes only its drawn size.
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        Checkbox(
            checked = checked,
            onCheckedChange = onValueChange,
            modifier = modifier,
            colors = CheckboxDefaults.colors(
                checkedColor = colorResource(R.color.accent),
                uncheckedColor = colorResource(R.color.accent),
                checkmarkColor = colorResource(R.color.on_accent),
            )
        )
    }
}

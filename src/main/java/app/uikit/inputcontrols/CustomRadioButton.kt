/*
 * Shows a Material 3 radio button whose selection lives in local state seeded from checked. A tap
 * flips that state and then calls onCheckedChange. With clickable = false, the button gets a null
 * handler.
 */
package app.uikit.inputcontrols

import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource

import com.vpnplanet.free.uikit.R

@Composable
fun CustomRadioButton(
    modifier: Modifier = Modifier,
    checked: Boolean = true,
    clickable: Boolean = true,
    onCheckedChange: () -> Unit,
) {
    // Keyed on checked, so a new checked value from the caller replaces the state and drops any
    // local toggle.
    val checkState = remember(checked) { mutableStateOf(checked) }
    // Recreated when its inputs change; a null handler makes the button non-clickable.
    val clickListeners = remember(checkState, clickable, onCheckedChange) {
        if (clickable) {
            {
                // The state flips before the callback runs, so onCheckedChange sees the selection
                // already changed locally.
                checkState.value = !checkState.value
                onCheckedChange()
            }
        } else {
            null
        }
    }
    RadioButton(selected = checkState.value,
        onClick = clickListeners,
        modifier = modifier,
        colors = RadioButtonDefaults.colors(
            selectedColor = colorResource(R.color.radio_button_selected),
            unselectedColor = colorResource(R.color.radio_button_unselected)
        ))
}

package app.uikit.inputcontrols

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.vpnplanet.free.uikit.R

/**
 * The shown position always comes from [checked], so the caller must flip its own value in
 * [onCheckedChange] for the switch to move.
 */
@Composable
fun CustomSwitch(
    modifier: Modifier = Modifier,
    checked: Boolean = true,
    interactive: Boolean = true,
    enabled: Boolean = true,
    onCheckedChange: () -> Unit,
) {
    // Seeded once from [checked]; toggled on each change, the switch itself shows [checked].
    val checkedState = remember { mutableStateOf(checked) }

    Switch(
        checked = checked,
        // Rebuilt when [interactive] or [onCheckedChange] changes; a non-interactive switch gets no change handler.
        onCheckedChange = remember<((Boolean) -> Unit)?>(interactive, onCheckedChange) {
            // Keyed on [interactive], so a later change of it adds or removes
            // the handler; a null handler makes the Switch display-only.
            if (interactive) { _ ->
                checkedState.value = !checkedState.value
                // The callback carries no new value; callers work it out from their own state.
                onCheckedChange()
            } else null
        },
        modifier = modifier,
        colors = SwitchDefaults.colors(
            checkedThumbColor = colorResource(R.color.w),
            checkedTrackColor = colorResource(R.color.f),

            uncheckedThumbColor = colorResource(R.color.w),
            uncheckedTrackColor = colorResource(R.color.u),
            uncheckedBorderColor = Color.Transparent,

            disabledCheckedThumbColor = colorResource(R.color.p).copy(alpha = 0.3f),
            disabledCheckedTrackColor = colorResource(R.color.u).copy(alpha = 0.3f),
            disabledCheckedBorderColor = Color.Transparent,

            disabledUncheckedThumbColor = colorResource(R.color.p).copy(alpha = 0.3f),
            disabledUncheckedTrackColor = colorResource(R.color.u).copy(alpha = 0.3f),
            disabledUncheckedBorderColor = Color.Transparent,
        ),
        thumbContent = null,
        enabled = enabled,
        interactionSource = null
    )
}

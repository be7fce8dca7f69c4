/*
 * Adapts a menu-button API onto CustomMenuButtonBasic. The checked flag becomes its clickable
 * flag. Each non-null icon state becomes a composable slot that draws its drawable tinted by its
 * color resource, and a null icon leaves that slot null. The click handler and paddings pass
 * through unchanged.
 */
package app.uikit.inputcontrols

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

/**
 * checked only decides whether the button accepts clicks, since it is forwarded as clickable.
 */
@Composable
fun CustomMenuButton(
    modifier: Modifier = Modifier,
    text: String,
    checked: Boolean = true,
    leadingIcon: CustomMenuButtonIcon? = null,
    trailingIcon: CustomMenuButtonIcon? = null,
    onClick: () -> Unit,
    startPadding: Dp? = null,
    endPadding: Dp? = null,
    topPadding: Dp? = null,
    bottomPadding: Dp? = null,
) = CustomMenuButtonBasic(
    modifier = modifier,
    text = text,
    clickable = checked,
    startIcon = leadingIcon?.let { iconState ->
        {
            // Keyed on the resource id, so the remembered value always matches the current
            // iconState.value.
            val image = remember(iconState.value) { iconState.value }
            val color = remember(iconState.colorRes) { iconState.colorRes }
            // A null contentDescription marks the icon as decorative for accessibility services.
            Icon(
                painter = painterResource(image),
                contentDescription = null,
                tint = colorResource(color),
            )
        }
    },
    endIcon = trailingIcon?.let { iconState ->
        {
            val image = remember(iconState.value) { iconState.value }
            val color = remember(iconState.colorRes) { iconState.colorRes }
            Icon(
                painter = painterResource(image),
                contentDescription = null,
                tint = colorResource(color),
            )
        }
    },
    onClick = onClick,
    paddingStart = startPadding,
    paddingEnd = endPadding,
    paddingTop = topPadding,
    paddingBottom = bottomPadding,
)

/*
 * Draws a market tile button with an icon stacked above centered text on a resource-colored
 * background, with no inner padding. One remembered interaction source is shared between the
 * button and a pressed-state collector, so holding a press swaps the label color. Taps reach
 * onClick only while enabled is true.
 */
package app.uikit.inputcontrols

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.Dimens
import com.vpnplanet.free.uikit.R

@Composable
fun CustomMarketButton(
    modifier: Modifier = Modifier,
    textValue: String,
    iconResId: Int,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val containerColor = colorResource(id = R.color.market_button_background)
    val textColor = colorResource(id = R.color.market_button_text)
    val pressedColor = colorResource(id = R.color.market_button_text_pressed)
    val style = AppTypography.semiBoldStyle22
    // The button and collectIsPressedAsState must use this same source, or press events would
    // never reach isPressed; remember keeps one instance across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // This turns true while a press is held and false on release, recomposing the label with the
    // matching color.
    val isPressed by interactionSource.collectIsPressedAsState()
    TextButton(
        onClick = {
            // Clicks are ignored while the button is disabled
            if (enabled) {
                onClick()
            }
        },
        interactionSource = interactionSource,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(containerColor = containerColor),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
    ) {
        // The icon and label share a fixed gap from Dimens and are centered horizontally.
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.iconTextSpacing()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MarketIcon(
                resId = iconResId
            )
            // Text that overflows its bounds ends in an ellipsis.
            Text(
                text = textValue,
                color = if (isPressed) pressedColor else textColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                style = style
            )
        }
    }
}

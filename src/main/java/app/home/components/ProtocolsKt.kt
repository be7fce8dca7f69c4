/*
 * Lays out protocol choices in one row that share its width equally. Each choice is a rounded,
 * filled text chip whose text colour, text style, corner radius and background all depend on the
 * item's isSelected flag. A click only hands the item back to the caller, because the row keeps no
 * selection state and just mirrors what it is given. When enabled is false, every chip is dimmed
 * and ignores clicks.
 */
package app.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.util.ConfigList
import app.theme.AppTypography
import app.theme.Dimens
import com.vpnplanet.free.uikit.R

@Composable
private fun ProtocolItem(
    modifier: Modifier,
    title: String,
    selected: Boolean
) {
    // All four values are keyed on selected alone, so they switch together when the flag flips.
    val textColor = remember(selected) { if (selected) R.color.n else R.color.p }
    val textStyle: TextStyle = remember(selected) { if (selected) AppTypography.semiBoldStyle20Alt2 else AppTypography.mediumStyle20 }
    // Selected chips use a mediumSpace corner radius and the others use smallSpace.
    val shape = remember(selected) { RoundedCornerShape(if (selected) Dimens.mediumSpace else Dimens.smallSpace) }
    val backgroundColor = remember(selected) { if (selected) R.color.v else R.color.x }

    // Padding is vertical only, so the centred, single-line title spans the whole weighted width.
    Text(
        text = title,
        textAlign = TextAlign.Center,
        maxLines = 1,
        style = textStyle,
        modifier = modifier
            .background(
                shape = shape,
                color = colorResource(backgroundColor),
            )
            .padding(horizontal = 0.dp, vertical = Dimens.mediumSpace),
        color = colorResource(textColor)
    )
}

@Composable
fun Protocols(
    modifier: Modifier = Modifier,
    protocols: ConfigList<app.event.ProtocolItem>,
    onProtocolClicked: (app.event.ProtocolItem) -> Unit,
    enabled: Boolean
) {
    // Because each item takes weight 1f, the items use up the whole row and SpaceBetween leaves no
    // gap. For example, three protocols each get a third of the width.
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
        modifier = modifier.fillMaxWidth()
    ) {
        // The click lambda is remembered per callback and item, so it is rebuilt only when either
        // one changes. The trailing Unit makes it match clickable's () -> Unit.
        protocols.forEach { protocol ->
            val onProtocolClick = remember(onProtocolClicked, protocol) {
                { onProtocolClicked(protocol); Unit }
            }

            // Disabled chips are drawn at 0.6 alpha, and passing enabled to clickable turns off
            // their click handling.
            ProtocolItem(
                modifier = Modifier
                    .weight(1f)
                    .alpha(if (enabled) 1f else 0.6f)
                    .clickable(enabled = enabled, onClick = onProtocolClick),
                title = protocol.title,
                selected = protocol.isSelected
            )
        }
    }
}

/*
 * Shows the connection state as one row holding an optional tinted icon, a spacer and a label of
 * up to two lines, placed at the start, centre or end of the row. The state is turned into a
 * triple of resource ids (label, icon tint, icon). Alignment and end padding are derived from the
 * two layout flags. Each of these is kept with remember, so it is rebuilt only when its own inputs
 * change.
 */
package app.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.event.ConnectionState
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.testing.testTag
import com.vpnplanet.free.uikit.R

@Composable
fun ConnectionStatus(
    modifier: Modifier = Modifier,
    connectionState: ConnectionState,
    centered: Boolean,
    endAligned: Boolean
) {
    // label, icon tint, icon
    val statusInfo =
        remember(connectionState) {
            // Connected and Connecting each get their own label and tint, and any other state
            // falls to the last branch. Connecting carries a null icon, so for that state only the
            // spacer and the label are drawn.
            when (connectionState) {
                ConnectionState.Connected -> Triple<Int, Int, Int?>(
                    R.string.J1,
                    R.color.f,
                    R.drawable.t
                )

                ConnectionState.Connecting -> Triple<Int, Int, Int?>(
                    R.string.G1,
                    R.color.p,
                    null
                )

                else -> Triple<Int, Int, Int?>(
                    R.string.F1,
                    R.color.j,
                    R.drawable.F
                )
            }
        }

    // centered is checked first, so it wins when both flags are true. With both flags false the
    // content packs toward the start.
    val alignment =
        remember(centered, endAligned) {
            when {
                centered -> Alignment.CenterHorizontally
                endAligned -> Alignment.End
                else -> Alignment.Start
            }
        }

    // Only the end side is padded. It uses smallSpace when centered and largeSpace in every other
    // case, end-aligned included.
    val paddingEnd =
        remember(centered, endAligned) {
            val horizontalPadding =
                if (centered) {
                    Dimens.smallSpace
                } else {
                    Dimens.largeSpace
                }

            PaddingValues(end = horizontalPadding)
        }

    // spacedBy puts smallSpace between the children and packs them by the chosen alignment.
    Row(
        modifier =
            modifier
                .padding(paddingEnd)
                .testTag("id_home_view_label_status"),
        horizontalArrangement = Arrangement.spacedBy(Dimens.smallSpace, alignment),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The tint id is read only here, so when the icon is null the second value of the triple
        // is never used.
        statusInfo.third?.let { iconId ->
            Icon(
                painter = painterResource(id = iconId),
                contentDescription = null,
                tint = colorResource(id = statusInfo.second),
                modifier = Modifier
                    .testTag("id_home_not_protected_img")
                    .size(Dimens.iconSize)
            )
        }
        // The spacer is always drawn, so in the Connecting state the row begins with spacerWidth
        // of blank space before the label.
        Spacer(modifier = Modifier.width(Dimens.spacerWidth))
        // The label colour is fixed to R.color.n in every state, and only the icon tint follows
        // the state.
        Text(
            text = stringResource(id = statusInfo.first),
            color = colorResource(id = R.color.n),
            maxLines = 2,
            style = AppTypography.mediumStyle22,
            modifier = Modifier.testTag("id_home_not_protected_text")
        )
    }
}

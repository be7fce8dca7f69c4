/*
 * Draws a menu row as a coloured Box that may be clickable. Inside it, a padded Row holds an
 * optional start icon, a text label filling the remaining width and an optional end icon. The
 * caller's modifier comes first, then the background, then either the click handler or
 * IdentityModifier. Each padding side left null falls back to Dimens.paddingDefault().
 */
package app.uikit.inputcontrols

import androidx.annotation.ColorRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import app.theme.AppTypography
import app.theme.Dimens
import com.vpnplanet.free.uikit.R
import ui.utils.identityModifier as IdentityModifier

@Composable
fun CustomMenuButtonBasic(
    modifier: Modifier = Modifier,
    text: String,
    clickable: Boolean = true,
    startIcon: (@Composable BoxScope.() -> Unit)? = null,
    endIcon: (@Composable BoxScope.() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    paddingStart: Dp? = null,
    paddingEnd: Dp? = null,
    paddingTop: Dp? = null,
    paddingBottom: Dp? = null,
    @ColorRes backgroundColorRes: Int = R.color.x,
) {
    val backgroundColor = colorResource(backgroundColorRes)
    val textColorResolved = colorResource(R.color.n)
    val style = AppTypography.mediumStyle24
    val backgroundModifier = modifier.background(backgroundColor)

    // When clickable is true, the row accepts taps even if onClick is null, and such a tap does
    // nothing.
    val clickableModifier = when (clickable) {
        true -> backgroundModifier.then(
            Modifier.clickable(onClick = { onClick?.invoke() })
        )
        false -> backgroundModifier.then(Modifier.IdentityModifier())
    }

    Box(
        modifier = clickableModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The padding sits inside the coloured, clickable Box, so the padded space shares its
        // background and click area. For example, paddingStart = 8.dp with the rest null gives
        // 8.dp at the start and the default on the other three sides.
        Row(
            modifier = Modifier
                .padding(
                    start = paddingStart ?: Dimens.paddingDefault(),
                    top = paddingTop ?: Dimens.paddingDefault(),
                    end = paddingEnd ?: Dimens.paddingDefault(),
                    bottom = paddingBottom ?: Dimens.paddingDefault()
                )
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spacing()),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each icon gets its own centring Box, so its BoxScope content is centred in that
            // slot.
            startIcon?.also { icon ->
                Box(contentAlignment = Alignment.Center) {
                    icon()
                }
            }

            // Empty text adds no weighted child, so the icons sit together at the start,
            // Dimens.spacing() apart.
            if (text.isNotEmpty()) {
                Text(
                    text = text,
                    modifier = Modifier.weight(1f),
                    color = textColorResolved,
                    overflow = TextOverflow.Ellipsis,
                    style = style
                )
            }

            endIcon?.also { icon ->
                Box(contentAlignment = Alignment.Center) {
                    icon()
                }
            }
        }
    }
}

/*
 * Draws a full-width top bar as one Compose Row with three slots spread by SpaceBetween: a leading
 * icon, a centre label and a group of trailing icons. An empty side slot is filled with a Spacer
 * of icon size and padding, so the label keeps its place whether or not icons are present. The
 * centre content comes from the NavigationLabel variant. Icons come from NavigationIcon values,
 * which supply the drawable, the tint, the test tag and the click callback.
 */
package app.uikit.navigation

import androidx.annotation.ColorRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import app.theme.AppTypography
import app.theme.Dimens
import com.vpnplanet.free.uikit.R
import app.util.ConfigList
import app.util.Lists
import app.uikit.testing.testTag

@Composable
fun NavigationBar(
    modifier: Modifier = Modifier,
    style: NavigationLabel,
    leadingIcon: NavigationIcon? = null,
    trailingIcons: ConfigList<NavigationIcon> = Lists.empty(),
    @ColorRes backgroundColorRes: Int = R.color.w
) {
    // The row's height is fixed to the icon size, and its background colour is resolved from the
    // resource given by the caller.
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .background(colorResource(backgroundColorRes))
            .height(Dimens.iconSize())
    ) {

        // clickable is applied before padding, so the padded area around the icon also receives
        // taps.
        if (leadingIcon != null) {
            Icon(
                painter = painterResource(leadingIcon.resource),
                contentDescription = null,
                tint = colorResource(leadingIcon.color),
                modifier = Modifier
                    .testTag(leadingIcon.testId)
                    .clickable(
                        onClick = leadingIcon.action
                    )
                    .padding(Dimens.iconPadding())
                    .size(Dimens.iconSize())
            )
        } else {
            // The Spacer's padding and size match the leading icon's, so the label stays in the
            // same place when there is no leading icon.
            Spacer(
                modifier = Modifier
                    .padding(Dimens.iconPadding())
                    .size(Dimens.iconSize())
            )
        }

        // This when has no else branch, so adding a NavigationLabel subclass fails to compile
        // until it is handled here. A null result, which only WithLogo produces, selects the logo
        // branch below.
        val label: String? = when (style) {
            is NavigationLabel.WithTitle -> style.title
            is NavigationLabel.WithTitleRes -> stringResource(style.titleRes)
            is NavigationLabel.WithLogo -> null
        }

        // This when and the next one use else, so only WithTitleRes can override the style and
        // colour. A WithTitle label, or any new subclass, gets AppTypography.mediumStyle28 and
        // R.color.n.
        val textStyle = when (style) {
            is NavigationLabel.WithTitleRes -> style.style
            else -> AppTypography.mediumStyle28
        }

        val colorRes = when (style) {
            is NavigationLabel.WithTitleRes -> style.textColorRes
            else -> R.color.n
        }

        // maxLines = 1 keeps a long title from wrapping and growing taller than the fixed row
        // height.
        if (label != null) {
            Text(
                modifier = Modifier.testTag(style.testId),
                maxLines = 1,
                style = textStyle,
                text = label,
                color = colorResource(colorRes),
                textAlign = TextAlign.Center
            )
        } else {
            // No title: show the two-tone logo text instead
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.testTag(style.testId)
                    .height(Dimens.labelHeight())
            ) {
                // The trailing space in this first string separates the two differently coloured
                // words, which sit side by side in the start-aligned Row.
                Text(
                    text = "EXAMPLE ",
                    color = colorResource(R.color.s),
                    fontSize = AppColors.titleFontSize(),
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppTypography.appFontFamily,
                    lineHeight = 24.4.sp
                )
                Text(
                    text = "APP",
                    color = colorResource(R.color.b),
                    fontSize = AppColors.titleFontSize(),
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppTypography.appFontFamily,
                    lineHeight = 24.4.sp
                )
            }
        }

        // The icons sit in their own Row, so SpaceBetween treats the whole group as a single end
        // slot.
        if (trailingIcons.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Horizontal padding is zero and clickable comes before padding, so adjacent icons
                // touch and each icon's vertical padding is part of its tap area.
                trailingIcons.forEach { icon ->
                    Icon(
                        painter = painterResource(icon.resource),
                        contentDescription = null,
                        tint = colorResource(icon.color),
                        modifier = Modifier
                            .clickable(
                                onClick = icon.action
                            )
                            .padding(
                                horizontal = 0.dp,
                                vertical = Dimens.iconPadding()
                            )
                            .size(Dimens.iconSize())
                            .testTag(icon.testId),
                    )
                }
            }
        } else {
            // When the list is empty, this Spacer fills the end slot so the label stays where it
            // would be with one icon.
            Spacer(
                modifier = Modifier
                    .padding(Dimens.iconPadding())
                    .size(Dimens.iconSize())
            )
        }
    }
}

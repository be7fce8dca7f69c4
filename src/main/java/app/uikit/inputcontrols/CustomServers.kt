/*
 * Draws one server row with a flag looked up by resource name, a title and optional subtitle, an
 * optional premium badge, an optional trailing flag image and an optional end icon with its own
 * tap handler. isChecked decides where the row's tap lands. An unchecked row takes taps on the
 * whole outer row. A checked row takes them only on the inner content row, which leaves the end
 * icon area to its own handler. dropDownSize picks one of two icon sizes and title styles, and
 * testIds tags the flag, title and subtitle.
 */
package app.uikit.inputcontrols

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.testing.testTag
import com.vpnplanet.free.uikit.R
import ui.utils.getDrawableId
import ui.utils.clickWithDelay
import ui.utils.identityModifier

/**
 * onClick is required for any row tap: with onClick null, or isClickable false, neither row gets a
 * click modifier, whatever isChecked is.
 */
@Composable
fun CustomServers(
    modifier: Modifier = Modifier,
    testIds: TestIdPack,
    text: String,
    shape: Shape? = null,
    subtext: String? = null,
    serverIcon: ServerEndIconState? = null,
    flagImageRes: Int? = null,
    flagResName: String,
    isClickable: Boolean = true,
    isClickDelayed: Boolean = true,
    isPremium: Boolean = false,
    onClick: (() -> Unit)? = null,
    isChecked: Boolean,
    dropDownSize: DropDownSize = DropDownSize.DEFAULT,
    style: TextStyle? = null,
) {
    val context = LocalContext.current
    // Keyed on flagResName, so getDrawableId runs only on first composition and when the name
    // changes, not on every recomposition.
    val flagResource = remember(flagResName) {
        getDrawableId(context, flagResName)
    }

    // Applied after the caller's modifier through then, so caller size and padding come first and
    // the background fills what is left. A null shape falls back to a plain rectangle.
    val backgroundModifier = Modifier.background(
        colorResource(id = R.color.o),
        shape = shape ?: RectangleShape
    )
    
    // Check if dropDownSize is DEFAULT
    val isDefaultSize = dropDownSize == DropDownSize.DEFAULT
    
    // Both dimensions use the same constant, so the leading flag is always square for either
    // dropDownSize.
    val iconWidth = if (isDefaultSize) Dimens.iconSize else Dimens.iconSizeAlt
    val iconHeight = if (isDefaultSize) Dimens.iconSize else Dimens.iconSizeAlt

    val localStyle = if (isDefaultSize) AppTypography.mediumStyle22 else AppTypography.mediumStyle24
    // A caller-supplied style replaces only the title style. The subtitle always uses
    // normalStyle20.
    val localTextStyle = style ?: localStyle
    val localTextSubtextStyle = AppTypography.normalStyle20
    val labelColor = colorResource(id = R.color.p)

    
    Box(
        modifier = modifier.then(backgroundModifier),
        contentAlignment = Alignment.TopStart
    ) {
        // IntrinsicSize.Min fixes the row height to its tallest child, so the fillMaxHeight
        // children (the text column and the end icon box) stretch to that height instead of
        // filling the parent.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .animateContentSize()
                .then(
                    if (isClickable && !isChecked && onClick != null) {
                        // Outer-row click, active only when the row is not checked. It covers the
                        // end icon area too. Passes 1000L to clickWithDelay when isClickDelayed is
                        // set, else 0L.
                        Modifier.clickWithDelay(
                            delay = if (isClickDelayed) 1000L else 0L,
                            onClick = onClick
                        )
                    } else Modifier.identityModifier()
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) makes this inner row take all width except the end icon box, so the
            // checked-state click below never covers that icon.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .then(
                        if (isClickable && isChecked && onClick != null) {
                            // Mirror of the outer click with the isChecked test flipped, so at
                            // most one of the two rows is clickable at any time.
                            Modifier.clickWithDelay(
                                delay = if (isClickDelayed) 1000L else 0L,
                                onClick = onClick
                            )
                        } else Modifier.identityModifier()
                    )
                    .padding(
                        start = Dimens.startPadding,
                        top = Dimens.spacing,
                        bottom = Dimens.spacing
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // data is the id from getDrawableId, not a URL, so the image reacts to flagResName
                // changes only.
                AsyncImage(
                    modifier = Modifier
                        .width(iconWidth)
                        .height(iconHeight)
                        .testTag(testIds.flagId),
                    data = flagResource
                )

                // weight(1f) lets the text column shrink first, so long titles ellipsize instead
                // of pushing the badge and trailing images off the row.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .padding(
                            start = Dimens.textStart,
                        ),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = text,
                        color = labelColor,
                        overflow = TextOverflow.Ellipsis,
                        style = localTextStyle,
                        modifier = Modifier.testTag(
                            testIds.titleId
                        )
                    )

                    // Both null and an empty string hide the subtitle, so an empty subtext leaves
                    // no blank line under the title.
                    if (!subtext.isNullOrEmpty()) {
                        Text(
                            text = subtext,
                            color = labelColor,
                            overflow = TextOverflow.Ellipsis,
                            style = localTextSubtextStyle,
                            modifier = Modifier.testTag(
                                testIds.descriptionId
                            )
                        )
                    }
                }

                // The badge is clipped to a circle before its background is drawn, which gives the
                // pill shape. Padding comes after the background, so it sits inside the coloured
                // area.
                if (isPremium) {
                    Text(
                        text = stringResource(id = R.string.s),
                        color = colorResource(id = R.color.n),
                        style = AppTypography.semiBoldStyle20Alt,
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(
                                colorResource(id = R.color.u)
                            )
                            .padding(
                                horizontal = Dimens.spacing,
                                vertical = Dimens.badgeVerticalPadding
                            ),
                    )
                }

                // The trailing end padding grows when an end icon follows, to keep space between
                // the two images.
                AnimatedVisibility(flagImageRes != null) {
                    // Flag image section
                    Box(
                        modifier = Modifier
                            .padding(
                                end = if (serverIcon != null) Dimens.startPaddingWithFlag else Dimens.startPadding
                            )
                            .width(Dimens.endPadding)
                            .height(Dimens.iconSize)
                            .padding(start = Dimens.topPadding),
                        contentAlignment = Alignment.Center
                    ) {
                        // AnimatedVisibility keeps its content composed while the exit animation
                        // runs. This check stops painterResource from getting a null id once
                        // flagImageRes turns null.
                        if (flagImageRes != null) {
                            Image(
                                painter = painterResource(id = flagImageRes),
                                contentDescription = null
                            )
                        }
                    }
                }

            }

            // This box lies outside the inner row, so when the row is checked, taps here reach
            // only the icon's own handler.
            AnimatedVisibility(serverIcon != null) {
                // End icon section
                Box(
                    modifier = Modifier
                        .clickable(enabled = serverIcon?.onClick != null) {
                            // The clickable is enabled only when serverIcon.onClick is set. When
                            // it is enabled, it handles the tap here before the outer row does, so
                            // an unchecked row's onClick does not fire from the icon.
                            serverIcon?.onClick?.invoke()
                        }
                        .padding(end = Dimens.startPadding)
                        .width(Dimens.endPadding)
                        .fillMaxHeight()
                        .padding(start = Dimens.topPadding),
                    contentAlignment = Alignment.Center
                ) {
                    // Needed for the same reason as the flag check: during the exit animation,
                    // serverIcon may already be null.
                    if (serverIcon != null) {
                        val iconRes = remember(serverIcon.resource) { serverIcon.resource }
                        val iconColorRes = remember(serverIcon.colorRes) { serverIcon.colorRes }
                        Icon(
                            painter = painterResource(id = iconRes),
                            contentDescription = null,
                            tint = colorResource(id = iconColorRes)
                        )
                    }
                }
            }
        }
    }
}

/*
 * Draws a one-line toggle pill: a centered row with an optional start icon, the label, an optional
 * end icon and an optional badge. The checked flag alone switches the background and label colors.
 * Size picks the text style, icon size and height, and shape picks the clip. The composable takes
 * no click callback, so any input must come through the caller's modifier.
 */
package app.uikit.inputcontrols

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow

import com.vpnplanet.free.uikit.R
import app.theme.AppTypography
import app.theme.Dimens
import app.welvalin.PremiumBenefitsBadge

@Composable
fun CustomToggle(
    modifier: Modifier = Modifier,
    text: String,
    badgeText: String? = null,
    checked: Boolean,
    shape: ToggleShape? = ToggleShape.NONE,
    size: ToggleSize,
    startIcon: ToggleIcon? = null,
    endIcon: ToggleIcon? = null,
) {
    // Only LARGE gets mediumStyle22; every other ToggleSize value falls to mediumStyle24, and the
    // same split applies to icon size and height below.
    val textStyle = if (size == ToggleSize.LARGE) AppTypography.mediumStyle22 else AppTypography.mediumStyle24
    val checkedBackgroundColor = colorResource(R.color.accent)
    val backgroundColor = Color.Transparent
    val textColor = if (checked) {
        colorResource(R.color.on_accent)
    } else {
        colorResource(R.color.text_secondary)
    }
    val iconSize = if (size == ToggleSize.LARGE) Dimens.largeIconSize() else Dimens.smallIconSize()
    val height = if (size == ToggleSize.LARGE) Dimens.largeHeight() else Dimens.smallHeight()
    // CircleShape is a RoundedCornerShape, so both branches fit the declared type; NONE, null and
    // any other value give square corners (0 percent).
    val roundedCornerShape: RoundedCornerShape = when (shape) {
        ToggleShape.CIRCLE -> CircleShape
        else -> RoundedCornerShape(0)
    }
    // Build the composable
    Row(
        modifier = modifier
            .clip(roundedCornerShape)
            .background(if(checked) checkedBackgroundColor else backgroundColor)
            .height(height),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(
            Dimens.itemSpacing(),
            alignment = Alignment.CenterHorizontally
        ),
    ) {
        // Each icon is sized by iconSize and keeps its own tint; a null icon leaves no extra gap,
        // because spacedBy only spaces children that are present.
        startIcon?.let {
            UiKitIcon(
                modifier = Modifier.size(iconSize),
                icon = it.icon,
                tint = it.tint,
            )
        }
        // The label is capped at one ellipsized line, so a long text stays within the row's fixed
        // height.
        Text(
            text = text,
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier,
            style =  textStyle
        )
        endIcon?.let {
            UiKitIcon(
                modifier = Modifier.size(iconSize),
                icon = it.icon,
                tint = it.tint,
            )
        }
        // The badge comes last, after the end icon, and shows whenever badgeText is non-null, even
        // if it is empty.
        badgeText?.let { badgeText ->
            PremiumBenefitsBadge(text = badgeText)
        }
    }
}

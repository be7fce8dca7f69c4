/*
 * Draws a one-line dropdown field: a clipped, bordered box of fixed height holding text that fills
 * the free width, and an arrow icon that turns upside down while expanded. The caller owns the
 * expanded flag and the click handler; this composable only reflects the flag and calls onClick
 * when clickable is true. Test tags on the box, the text and the icon let UI tests find each part.
 */
package app.uikit.inputcontrols

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import app.theme.AppTypography
import app.theme.Dimens
import com.vpnplanet.free.uikit.R
import app.uikit.testing.testTag

@Composable
fun CustomDropDown(
    modifier: Modifier = Modifier,
    text: String,
    expanded: Boolean = true,
    clickable: Boolean = true,
    size: DropDownSize = DropDownSize.LARGE,
    onClick: () -> Unit,
    shape: Shape = RoundedCornerShape(Dimens.cornerRadius()),
    backgroundColor: Color = colorResource(R.color.w),
    borderColor: Color = colorResource(android.R.color.transparent),
) {
    val textContent: Color = colorResource(R.color.p)
    val textStyle = AppTypography.mediumStyle22
    val borderWidth = Dimens.borderWidth()
    // Only SMALL picks the small height; LARGE and any other DropDownSize value get the large
    // height.
    val height = if (size == DropDownSize.SMALL) Dimens.smallHeight() else Dimens.largeHeight()

    // Clip comes before background and click handling, so the fill and the press ripple both
    // follow the shape's corners; the border is drawn with the same shape, so its outline matches
    // the clip.
    Box(
        modifier = modifier
            .clip(shape)
            .height(height)
            .background(backgroundColor)
            .testTag("id_settings_protocol_dropdown_view")
            .border(borderWidth, borderColor, shape)
            .then(if (clickable) Modifier.clickable(onClick = onClick) else Modifier),
    ) {
        Row(
            modifier = Modifier
                .padding(
                    horizontal = Dimens.horizontalPadding(),
                    vertical = Dimens.verticalPadding()
                )
                .fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spacing()),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Text
            Text(
                modifier = Modifier
                    .weight(1f)
                    .testTag("id_settings_protocol_dropdown_text"),
                text = text,
                style = textStyle,
                overflow = TextOverflow.Ellipsis,
                color = textContent
            )

            // Animates between 0 and 180 degrees whenever expanded changes; because expanded
            // defaults to true, the arrow shows flipped unless the caller passes false.
            val rotationAngle by animateFloatAsState(
                targetValue = if (expanded) 180f else 0f,
                label = ""
            )
            // Arrow Icon
            Icon(
                painter = painterResource(R.drawable.j),
                contentDescription = null,
                modifier = Modifier
                    .testTag("ID_SETTINGS_PROTOCOL_DROPDOWN_ICON")
                    .rotate(rotationAngle),
                tint = colorResource(R.color.f)
            )
        }
    }
}

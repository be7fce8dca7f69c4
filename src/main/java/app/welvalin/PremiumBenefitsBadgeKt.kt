/*
 * Draws a single-line badge whose text sits on a gradient background with rounded corners, tagged
 * with a fixed id for UI tests.
 */
package app.welvalin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.Dimens
import com.vpnplanet.free.uikit.R
import app.uikit.testing.testTag
import ui.utils.gradientBackground

@Composable
fun PremiumBenefitsBadge(modifier: Modifier = Modifier, text: String) {
    // clip comes before gradientBackground so the gradient is cut to the rounded corners; the
    // fixed height with wrapContentSize centres the text vertically, and the horizontal padding
    // after it widens the badge around the text, while maxLines stops wrapping from overflowing
    // that height.
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(Dimens.badgeCornerRadius))
            .gradientBackground(
                colors = listOf(
                    colorResource(R.color.c),
                    colorResource(R.color.c),
                    colorResource(R.color.c),
                    colorResource(R.color.c),
                    colorResource(R.color.e)
                ),
                angle = 65f,
            )
            .height(Dimens.badgeHeight)
            .wrapContentSize(Alignment.Center)
            .padding(horizontal = Dimens.badgeHorizontalPadding, vertical = 0.dp)
            .testTag(tag = "id_premium_features_view_tv_badge"),
        color = colorResource(id = R.color.w),
        style = AppTypography.semiBoldStyle20Alt,
        maxLines = 1
    )
}

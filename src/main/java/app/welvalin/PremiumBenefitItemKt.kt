/*
 * Draws one row of a free-versus-premium comparison table: a description that takes whatever width
 * is left, then two fixed-width value columns, first free and then premium. Each value column
 * shows its text, or an icon when that text is empty. Column width comes from the screen
 * configuration read during composition, so rows drawn with the same isExpanded value line up as
 * columns.
 */
package app.welvalin

import androidx.annotation.ColorRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.Dimens
import com.vpnplanet.free.uikit.R
import app.uikit.testing.testTag
import ui.utils.identityModifier

@Composable
fun PremiumBenefitItem(
    textDescription: String,
    textFree: String,
    textPremium: String,
    testId: String,
    isExpanded: Boolean,
    @ColorRes textColor: Int = R.color.n
) {
    // Expanded rows size their columns from the screen height, others from the screen width; for
    // example, a 900dp height gives 600, so each column is 120dp, while a 360dp width gives 72dp
    // columns.
    val itemWidth = if (isExpanded) {
        (LocalConfiguration.current.screenHeightDp / 1.5).toInt()
    } else {
        LocalConfiguration.current.screenWidthDp
    }

    // The two modifiers are exclusive, so a clickable row never gets identityModifier.
    Row(
        modifier = Modifier
            .then(
                if (isExpanded && textDescription.isNotEmpty())
                    Modifier.clickable {}
                else
                    Modifier.identityModifier()
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) gives the description all width left after the two fixed boxes, so long text
        // wraps here rather than squeezing the columns; the end padding is zero because the free
        // column follows directly.
        Text(
            text = textDescription,
            modifier = Modifier
                .weight(1f)
                .padding(Dimens.itemPadding, Dimens.itemPadding, 0.dp, Dimens.itemPadding)
                .testTag(testId),
            color = colorResource(textColor),
            style = AppTypography.semiBoldStyle20Alt2
        )
        // Each value column takes a fifth of the reference width
        Box(
            modifier = Modifier.width((itemWidth * 0.2f).dp),
            contentAlignment = Alignment.Center
        ) {
            // An empty free value shows an icon instead of text; its null contentDescription
            // leaves it unannounced by accessibility services.
            if (textFree.isEmpty()) {
                Icon(
                    painter = painterResource(R.drawable.V),
                    contentDescription = null,
                    tint = colorResource(R.color.j)
                )
            } else {
                Text(
                    text = textFree,
                    modifier = Modifier,
                    color = colorResource(textColor),
                    style = AppTypography.semiBoldStyle20Alt2,
                    textAlign = TextAlign.Center
                )
            }
        }

        Box(
            modifier = Modifier.width((itemWidth * 0.2f).dp),
            contentAlignment = Alignment.Center
        ) {
            // The premium column follows the same empty-means-icon rule, with its own drawable and
            // tint.
            if (textPremium.isEmpty()) {
                Icon(
                    painter = painterResource(R.drawable.i),
                    contentDescription = null,
                    tint = colorResource(R.color.f)
                )
            } else {
                // Only the premium text is forced to left-to-right, so in a right-to-left locale
                // it still lays out left-to-right while the free column follows the locale.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Text(
                        text = textPremium,
                        modifier = Modifier,
                        color = colorResource(textColor),
                        style = AppTypography.semiBoldStyle20Alt2,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/*
 * Lays out a vertical list of four benefit rows, each drawn by NoteContent with its own icon,
 * localized text and test tag. All rows share one text color, one icon-to-text gap and the
 * mediumStyle24 text style. Spacers of spacerHeight sit between rows, and the column has vertical
 * padding only.
 */
package app.welvalin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppTypography.mediumStyle24
import app.theme.Dimens.spacerHeight
import app.theme.Dimens.spacing
import app.theme.Dimens.verticalPadding
import com.vpnplanet.free.uikit.R

/**
 * Expression-bodied composable that returns whatever Column returns. It takes no parameters, so
 * callers cannot pass a modifier, and width and placement come from the parent layout.
 */
@Composable
fun NoAdsListContent() =
    Column(
        modifier =
            Modifier.padding(
                horizontal = 0.dp,
                vertical = verticalPadding,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Read once so all four rows share the same style; passing a non-null style overrides
        // NoteContent's normalStyle22 fallback.
        val style = mediumStyle24
        // iconTint is never passed here, so every row's icon gets NoteContent's default tint, and
        // only the icon resource differs between rows.
        NoteContent(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.welvalin_no_limit_on_app_usage),
            textColor = R.color.uikit_text_no_ads,
            horizontalArrangement = Arrangement.spacedBy(spacing),
            iconRes = R.drawable.uikit_ic_cross_circle_2,
            testId = "id_no_ads_part_1",
            style = style,
        )
        // Spacers go only between rows, giving three gaps for four rows, with none after the last
        // one.
        Spacer(Modifier.height(spacerHeight))

        NoteContent(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.purchase_no_ads_unlimited_attempts_to_exceed_time),
            textColor = R.color.uikit_text_no_ads,
            iconRes = R.drawable.uikit_ic_no_ads_part_2,
            horizontalArrangement = Arrangement.spacedBy(spacing),
            testId = "id_no_ads_part_2",
            style = style,
        )
        Spacer(Modifier.height(spacerHeight))

        // Arguments are named, so their different order here has no effect on the call.
        NoteContent(
            modifier = Modifier.fillMaxWidth(),
            textColor = R.color.uikit_text_no_ads,
            iconRes = R.drawable.uikit_ic_no_ads_part_3,
            text = stringResource(R.string.purchase_no_ads_remove_ads),
            horizontalArrangement = Arrangement.spacedBy(spacing),
            testId = "id_no_ads_part_3",
            style = style,
        )
        Spacer(Modifier.height(spacerHeight))
        // Tests find each row's text by the id_no_ads_part_1 to id_no_ads_part_4 tags, so renaming
        // a tag breaks any test that looks it up.
        NoteContent(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.purchase_no_ads_efficiency_and_speed),
            textColor = R.color.uikit_text_no_ads,
            iconRes = R.drawable.uikit_ic_no_ads_part_4,
            horizontalArrangement = Arrangement.spacedBy(spacing),
            testId = "id_no_ads_part_4",
            style = style,
        )
    }

package feature.about

import app.icons.AppLogoIcon
import app.navigation2.composeBaseScreen
import app.uikit.testing.testTag as testTagId
import app.theme.AppColors
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.CustomButton
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.vpnplanet.free.uikit.R
import java.util.Calendar
import org.koin.compose.viewmodel.koinViewModel

/**
 * Entry point for the About destination. showAboutUs picks the layout variant, and splitWidth
 * narrows the default layout; both default to false, giving the full-width default layout.
 */
@Composable
fun AboutScreen(
    navController: NavHostController,
    showAboutUs: Boolean = false,
    splitWidth: Boolean = false
) {
    // Resolved through Koin's Compose integration, so the view model is scoped to the current
    // ViewModelStoreOwner rather than created anew on each recomposition.
    val viewModel: AboutViewModel = koinViewModel()
    // The content lambda receives the screen state and an event handler; the UI below reads only
    // the version from that state and reports user actions only as AboutEvent values.
    navController.composeBaseScreen(
        viewModel = viewModel
    ) { state, eventHandler ->
        val content = state.getState()
        // Each click lambda wraps exactly one AboutEvent, so adding a button means adding both an
        // event and a callback parameter down through the container.
        AboutScreenContainer(
            version = content.version,
            showAboutUs = showAboutUs,
            onBackClick = { eventHandler(AboutEvent.OnBackClick) },
            onPrivacyClick = { eventHandler(AboutEvent.OnPrivacyClick) },
            onTermsClick = { eventHandler(AboutEvent.OnTermsClick) },
            splitWidth = splitWidth
        )
    }
}

@Composable
private fun AboutScreenContainer(
    version: String,
    showAboutUs: Boolean,
    onBackClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onTermsClick: () -> Unit,
    splitWidth: Boolean
) {
    // Centring matters only when AboutContent is narrowed by splitWidth: the narrower column then
    // sits in the middle of the full-width box.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // splitWidth is passed only to AboutContent, so it has no effect when the about-us variant
        // is shown.
        if (showAboutUs) {
            AboutUsContent(
                version = version,
                onBackClick = onBackClick,
                onPrivacyClick = onPrivacyClick,
                onTermsClick = onTermsClick
            )
        } else {
            AboutContent(
                version = version,
                onBackClick = onBackClick,
                onPrivacyClick = onPrivacyClick,
                onTermsClick = onTermsClick,
                splitWidth = splitWidth
            )
        }
    }
}

/**
 * Default layout with a toolbar-coloured navigation bar, fixed 26 sp wordmark text and an optional
 * width limit for split layouts.
 */
@Composable
private fun AboutContent(
    version: String,
    onBackClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onTermsClick: () -> Unit,
    splitWidth: Boolean
) {
    // Reading LocalConfiguration subscribes this composable to configuration changes, so the width
    // is recomputed after rotation or resizing.
    val screenHeight = LocalConfiguration.current.screenHeightDp
    // In split layouts the content width is derived from the screen height
    val widthModifier = if (splitWidth) {
        // Example: a screen height of 900 dp gives 900 / 1.5 = 600 dp of width; the Int is divided
        // as a Double before conversion.
        Modifier.width((screenHeight / 1.5).dp)
    } else {
        Modifier
    }
    // Status bar insets are applied to the outer column, so the navigation bar starts below the
    // status bar.
    Column(
        modifier = widthModifier
            .testTagId("id_about_view_root")
            .windowInsetsPadding(WindowInsets.statusBars),
        horizontalAlignment = Alignment.Start
    ) {
        NavigationBar(
            style = NavigationLabel.WithTitleRes(
                testId = "id_about_view_toolbar_view",
                titleRes = R.string.about_title,
            ),
            leadingIcon = NavigationIcon(
                testId = "id_about_view_toolbar_back",
                resource = R.drawable.ic_arrow_back,
                color = R.color.toolbar_icon,
                action = onBackClick
            ),
            backgroundColorRes = R.color.toolbar_background
        )
        // weight(1f) gives this column the height left under the navigation bar. background comes
        // before windowInsetsPadding so the colour also fills the navigation bar inset area.
        Column(
            modifier = Modifier
                .background(color = colorResource(R.color.screen_background))
                .fillMaxWidth()
                .weight(1f)
                .testTagId("id_about_view_logo_layout")
                .windowInsetsPadding(WindowInsets.navigationBars),
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(Dimens.spacerMedium()))
            Image(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .testTagId("id_about_view_iv_logo")
                    .padding(horizontal = Dimens.logoPadding()),
                imageVector = AppLogoIcon,
                contentDescription = null
            )
            Spacer(modifier = Modifier.height(Dimens.spacerSmall()))
            // The wordmark is two Text nodes so each word can take its own colour. The trailing
            // space in the first string is the only gap between them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTagId("id_about_view_iv_logo_text"),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "ORBIT ",
                    color = colorResource(R.color.logo_text_primary),
                    fontFamily = AppTypography.appFontFamily,
                    fontWeight = FontWeight.Bold,
                    fontSize = 26.sp,
                    lineHeight = 31.4.sp
                )
                Text(
                    text = "VPN",
                    color = colorResource(R.color.logo_text_accent),
                    fontFamily = AppTypography.appFontFamily,
                    fontWeight = FontWeight.Bold,
                    fontSize = 26.sp,
                    lineHeight = 31.sp
                )
            }
            Spacer(modifier = Modifier.height(Dimens.spacerLarge()))
            // The version from the view model state is inserted into the version_format string
            // resource.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTagId("id_about_view_button_tv_version_name")
                    .padding(horizontal = Dimens.horizontalPadding()),
                text = stringResource(R.string.version_format, version),
                style = AppTypography.normalStyle24,
                color = colorResource(R.color.text_secondary),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(Dimens.spacerSmall()))
            CustomButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.horizontalPadding()),
                text = stringResource(R.string.privacy_policy),
                testId = "id_about_view_button_privacy",
                onClick = onPrivacyClick
            )
            Spacer(modifier = Modifier.height(Dimens.spacerMedium()))
            CustomButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.horizontalPadding()),
                text = stringResource(R.string.terms_of_use),
                testId = "id_about_view_button_terms",
                onClick = onTermsClick
            )
            Spacer(modifier = Modifier.weight(1f))
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.horizontalPadding()),
                text = stringResource(R.string.copyright_format, Calendar.getInstance().get(Calendar.YEAR)),
                color = colorResource(R.color.text_secondary),
                textAlign = TextAlign.Center,
                style = AppTypography.normalStyle20
            )
            Spacer(modifier = Modifier.height(Dimens.spacerMedium()))
        }
    }
}

/**
 * Variant with no width limit. It differs from AboutContent in its title resource and title
 * styling, a screen-coloured navigation bar, a wordmark size from AppColors.titleFontSize() and a
 * different privacy button label. Layout, spacing and test tags otherwise match.
 */
@Composable
private fun AboutUsContent(
    version: String,
    onBackClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onTermsClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .testTagId("id_about_view_root")
            .windowInsetsPadding(WindowInsets.statusBars),
        horizontalAlignment = Alignment.Start
    ) {
        // The bar background uses screen_background instead of toolbar_background, so the bar
        // blends with the content column below.
        NavigationBar(
            style = NavigationLabel.WithTitleRes(
                testId = "id_about_view_toolbar_view",
                titleRes = R.string.about_us_title,
                style = AppTypography.mediumStyle24Alt2,
                textColorRes = R.color.toolbar_title
            ),
            leadingIcon = NavigationIcon(
                testId = "id_about_view_toolbar_back",
                resource = R.drawable.ic_arrow_back,
                color = R.color.toolbar_icon,
                action = onBackClick,
            ),
            backgroundColorRes = R.color.screen_background
        )
        // Same weighted, inset-padded content column as the default layout, so the two variants
        // keep identical vertical spacing.
        Column(
            modifier = Modifier
                .background(color = colorResource(R.color.screen_background))
                .fillMaxWidth()
                .weight(1f)
                .testTagId("id_about_view_logo_layout")
                .windowInsetsPadding(WindowInsets.navigationBars),
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(Dimens.spacerMedium()))
            Image(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .testTagId("id_about_view_iv_logo")
                    .padding(horizontal = Dimens.logoPadding()),
                imageVector = AppLogoIcon,
                contentDescription = null
            )
            Spacer(modifier = Modifier.height(Dimens.spacerSmall()))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTagId("id_about_view_iv_logo_text"),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The font size is obtained from AppColors.titleFontSize() instead of the fixed 26
                // sp used in AboutContent, while both line heights stay the same as in
                // AboutContent.
                Text(
                    text = "ORBIT ",
                    color = colorResource(R.color.logo_text_primary),
                    fontFamily = AppTypography.appFontFamily,
                    fontWeight = FontWeight.Bold,
                    fontSize = AppColors.titleFontSize(),
                    lineHeight = 31.4.sp
                )
                Text(
                    text = "VPN",
                    color = colorResource(R.color.logo_text_accent),
                    fontFamily = AppTypography.appFontFamily,
                    fontWeight = FontWeight.Bold,
                    fontSize = AppColors.titleFontSize(),
                    lineHeight = 31.sp
                )
            }
            Spacer(modifier = Modifier.height(Dimens.spacerLarge()))
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTagId("id_about_view_button_tv_version_name")
                    .padding(horizontal = Dimens.horizontalPadding()),
                text = stringResource(R.string.version_format, version),
                style = AppTypography.normalStyle24,
                color = colorResource(R.color.text_secondary),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(Dimens.spacerSmall()))
            // Uses the about_us_privacy_policy label but keeps the same test tag and callback as
            // the default layout's privacy button.
            CustomButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.horizontalPadding()),
                text = stringResource(R.string.about_us_privacy_policy),
                testId = "id_about_view_button_privacy",
                onClick = onPrivacyClick
            )
            Spacer(modifier = Modifier.height(Dimens.spacerMedium()))
            CustomButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.horizontalPadding()),
                text = stringResource(R.string.terms_of_use),
                testId = "id_about_view_button_terms",
                onClick = onTermsClick
            )
            Spacer(modifier = Modifier.weight(1f))
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.horizontalPadding()),
                text = stringResource(R.string.copyright_format, Calendar.getInstance().get(Calendar.YEAR)),
                color = colorResource(R.color.text_secondary),
                textAlign = TextAlign.Center,
                style = AppTypography.normalStyle20
            )
            Spacer(modifier = Modifier.height(Dimens.spacerMedium()))
        }
    }
}

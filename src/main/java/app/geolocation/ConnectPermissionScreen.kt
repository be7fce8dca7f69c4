/*
 * Shows a full-screen or narrow-width permission prompt and turns each tap on it into a
 * PermissionEvent. ConnectPermissionScreen hands the navigation controller and a Koin-provided
 * GeolocationViewModel to composeBaseScreen. From that call it takes an eventHandler and wraps it
 * in callbacks for the private layout function. The layout stacks a back-only toolbar, title,
 * description, a VpnAlert with allow and dismiss actions, a decorative icon and the terms and
 * policy links. The layout holds no state, so every action leaves through those callbacks.
 */
package app.geolocation

import app.navigation2.composeBaseScreen
import app.theme.AppTypography
import app.theme.Dimens
import app.ui.vpnalert.VpnAlert
import app.uikit.testing.testTag
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationLabel
import app.uikit.navigation.TermsAndPolicy
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.vpnplanet.free.uikit.R
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ConnectPermissionScreen(navController: NavHostController, narrow: Boolean = false) {
    // The lambda ignores its first argument and uses only eventHandler, so this screen never reads
    // state from the view model.
    composeBaseScreen(
        navController,
        koinViewModel<GeolocationViewModel>()
    ) { _, eventHandler ->
        Box(
            modifier = Modifier
                .background(
                    color = colorResource(id = R.color.w)
                )
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // Back and dismiss both emit Close(false), so the view model cannot tell them apart;
            // only the allow action emits Close(true). The narrow flag is passed as the last
            // positional argument.
            permissionContent(
                onBackClick = { eventHandler(PermissionEvent.Close(false)) },
                onAllowClick = { eventHandler(PermissionEvent.Close(true)) },
                onDismissClick = { eventHandler(PermissionEvent.Close(false)) },
                onPrivacyPolicyClick = { eventHandler(PermissionEvent.OnPrivacyPolicyClick) },
                onTermsOfUseClick = { eventHandler(PermissionEvent.OnTermsOfUseClick) },
                narrow
            )
        }
    }
}

/**
 * Takes no state and only forwards user actions to the given callbacks, so it can be previewed or
 * reused with any handlers.
 */
@Composable
private fun permissionContent(
    onBackClick: () -> Unit,
    onAllowClick: () -> Unit,
    onDismissClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onTermsOfUseClick: () -> Unit,
    narrow: Boolean
) {
    // Reading LocalConfiguration during composition makes this layout recompose when the
    // configuration changes, so the narrow width follows rotation.
    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp
    // In narrow mode the width is derived from the screen height instead of filling the screen
    val parentModifier = if (narrow) {
        // The Int height is divided by a Double, so the width keeps its fraction: an 800 dp high
        // screen gives 533.33 dp.
        Modifier.width((screenHeight / 1.5).dp)
    } else {
        Modifier.fillMaxSize()
    }
    // The background comes before the insets padding, so the color also fills the area under the
    // system bars while the content stays clear of them.
    Column(
        modifier = parentModifier
            .background(
                color = colorResource(id = R.color.w)
            )
            .windowInsetsPadding(WindowInsets.systemBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With an empty title the bar shows only the back icon, and tapping it emits Close(false).
        NavigationBar(
            style = NavigationLabel.WithTitle(
                testId = "id_connect_permission_toolbar_title",
                title = ""
            ),
            leadingIcon =
                NavigationIcon(
                    testId = "id_connect_permission_toolbar_back",
                    resource = R.drawable.n,
                    color = R.color.r,
                    action = onBackClick
                ),
            backgroundColorRes = R.color.w
        )

        Spacer(
            modifier = Modifier
                .height(Dimens.sectionSpacing())
        )

        Text(
            text = stringResource(id = R.string.h0),
            modifier = Modifier
                .testTag(tag = "id_connect_permission_title")
                .padding(
                    horizontal = Dimens.contentPadding(),
                    vertical = 0.dp
                ),
            style = AppTypography.boldStyle28,
            color = colorResource(id = R.color.n),
            textAlign = TextAlign.Center
        )

        Spacer(
            modifier = Modifier
                .height(Dimens.sectionSpacing())
        )

        Text(
            text = stringResource(R.string.g0),
            modifier = Modifier
                .testTag(tag = "id_connect_permission_description")
                .padding(horizontal = Dimens.contentPadding(), vertical = 0.dp),
            style = AppTypography.normalStyle22,
            color = colorResource(id = R.color.p),
            textAlign = TextAlign.Center
        )

        Spacer(
            modifier = Modifier
                .height(Dimens.sectionSpacing())
        )

        // The alert's OK and cancel actions map to allow and dismiss, and they are the only path
        // to Close(true).
        VpnAlert(
            modifier = Modifier
                .padding(
                    horizontal = Dimens.contentPadding(),
                    vertical = 0.dp
                ),
            onOkClick = onAllowClick,
            onCancelClick = onDismissClick
        )

        // Aligned to the column's end edge instead of its center; the null contentDescription
        // keeps screen readers from announcing it.
        Icon(
            modifier = Modifier.align(Alignment.End)
                .padding(
                    start = 0.dp,
                    top = Dimens.contentPadding(),
                    end = Dimens.iconEndPadding(),
                    bottom = 0.dp
                )
                .size(Dimens.iconSize()),
            painter = painterResource(id = R.drawable.m),
            contentDescription = null,
            tint = colorResource(id = R.color.f)
        )

        // When the column has a bounded height, this spacer takes the leftover space and pushes
        // the terms and policy links to the bottom.
        Spacer(modifier = Modifier.weight(1f))

        TermsAndPolicy(
            onPolicyClick = onPrivacyPolicyClick,
            onTermsClick = onTermsOfUseClick
        )
    }
}

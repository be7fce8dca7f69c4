/*
 * Draws a full-width snack bar that animates in and out with visible, showing a message, a
 * tappable download row and a close icon. CheckUpdateSnackBar wraps the content in
 * AnimatedVisibility and hands the caller's modifier on to snackBarContent. snackBarContent adds
 * height and background, then either the identity modifier or a disabled clickable, depending on
 * interactive. The download row and the close icon call the caller's callbacks through their own
 * clickable modifiers.
 */
package app.uikit.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.testing.testTag
import com.vpnplanet.free.uikit.R
import ui.utils.identityModifier as IdentityModifier

@Composable
fun CheckUpdateSnackBar(
    modifier: Modifier = Modifier,
    visible: Boolean,
    onDownloadClick: () -> Unit,
    onClose: () -> Unit,
    interactive: Boolean,
) {
    // The animated container gets its own fillMaxWidth while the caller's modifier goes to the
    // inner content, so the caller's padding or offsets apply inside the animated area.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.fillMaxWidth(),
    ) {
        // This makes the caller's modifier the receiver, so it can be passed on below as this.
        with(receiver = modifier) {
            snackBarContent(
                interactive = interactive,
                onClose = onClose,
                onDownloadClick = onDownloadClick,
                modifier = this,
            )
        }
    }
}

/**
 * Declared on AnimatedVisibilityScope, so it can only be called from inside an AnimatedVisibility
 * content lambda like the one above.
 */
@Composable
private fun AnimatedVisibilityScope.snackBarContent(
    interactive: Boolean,
    onClose: () -> Unit,
    onDownloadClick: () -> Unit,
    modifier: Modifier,
) {
    // The background comes after fillMaxWidth and height, so it paints the whole fixed-height
    // strip and not just the size of the content.
    val base: Modifier = modifier
        .fillMaxWidth()
        .height(Dimens.snackBarHeight())
        .background(color = colorResource(R.color.x))

    // When not interactive, a disabled clickable is attached instead of the shared modifier
    val final = if (interactive) base.then(IdentityModifier(Modifier)) else base.clickable(enabled = false) { }

    // Use Box to anchor the X icon to the CenterEnd
    Box(
        modifier = final,
        contentAlignment = Alignment.TopStart,
    ) {
        // Centered Text + Download row
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.spacedBy(Dimens.columnSpacing()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.t2),
                color = colorResource(R.color.n),
                style = AppTypography.boldStyle24,
            )
            // Only this row is clickable, so a tap on the message text above does not trigger a
            // download. The test tag lets UI tests find the download button.
            Row(
                modifier = Modifier.clickable { onDownloadClick.invoke() }.testTag("id_button_download_the_app"),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.rowSpacing()),
            ) {
                Image(
                    painter = painterResource(R.drawable.T),
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconSize()),
                )
                Text(
                    text = stringResource(R.string.t0),
                    color = colorResource(R.color.f),
                    style = AppTypography.semiBoldStyle22,
                )
            }
        }
        // Drawn after the Column, so it sits on top of it. Its own CenterEnd alignment overrides
        // the Box's TopStart default. The padding comes before size and clickable, so the tap
        // target is only the icon and not the padding.
        Icon(
            painter = painterResource(R.drawable.n),
            contentDescription = null,
            modifier = Modifier
                .padding(end = Dimens.endPadding())
                .size(Dimens.iconSize())
                .clickable { onClose.invoke() }
                .align(Alignment.CenterEnd),
            tint = colorResource(R.color.r),
        )
    }
}

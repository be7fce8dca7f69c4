/*
 * Renders a reset-password form in Compose and turns each user action into a ResetPasswordEvent
 * for PasswordResetViewModel. The public entry point gets the view model and lets
 * composeBaseScreen hand it the current state and an event callback. It then marks the window
 * secure while the screen is shown and seeds the email field from its argument. Values from
 * state.value flow down through ResetPasswordScreenContainer into the private ResetPasswordScreen,
 * and lambdas built on the event callback carry clicks and edits back up. A success sheet is
 * composed alongside the form, and a state flag alone decides whether it shows.
 */
package app.auth.resetpassword

import android.app.Activity
import android.view.WindowManager
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.vpnplanet.free.uikit.R
import org.koin.compose.viewmodel.koinViewModel
import app.auth.sheets.ResetPasswordSuccessSheet
import feature.auth.components.InputEmail
import viewstate.AboutStateHolder
import app.navigation2.composeBaseScreen
import app.theme.Dimens
import app.icons.AppLogoIcon
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton
import app.uikit.navigation.LoadingIndicator
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.uikit.testing.testTag

/**
 * Reset Password screen entry point: resolves [PasswordResetViewModel] and renders
 * the screen inside [composeBaseScreen].
 */
@Composable
fun ResetPasswordScreen(
    navController: NavHostController,
    email: String?,
    isWide: Boolean = false,
) {
    // The view model is resolved through Koin rather than passed in, so callers supply only
    // navigation, the optional email and the layout flag.
    val viewModel: PasswordResetViewModel = koinViewModel()
    // Every state change below comes from the view model through the state argument, and every
    // user action leaves only through eventHandler.
    composeBaseScreen(navController, viewModel) { state, eventHandler ->
        val activity = LocalActivity.current as Activity
        // Block screenshots and screen recording while this screen is shown.
        DisposableEffect(Unit) {
            // Keyed on Unit, the flag is added once when the screen enters composition, not on
            // each recomposition.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            onDispose {
                // Clearing on dispose removes the flag from the shared activity window, so screens
                // composed afterwards are not left secure.
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }

        // Prefill the email when the caller supplied one.
        LaunchedEffect(email) {
            // LaunchedEffect reruns only when email changes. A null or empty email sends nothing,
            // so the state keeps whatever email it already holds.
            if (!email.isNullOrEmpty()) {
                eventHandler(ResetPasswordEvent.EmailChanged(email.orEmpty()))
            }
        }

        // The indicator is emitted in addition to the sheet and form, not instead of them, because
        // nothing below is skipped for this state.
        if (state is AboutStateHolder.MenuLoadedState) {
            LoadingIndicator()
        }
        // state.value is read whatever concrete state type is current, so every state must carry
        // the email, highlight and sheet fields.
        val value = state.value
        // Closing the success sheet sends LoginClick, not BackClick, so dismissing it leads to a
        // different event than the toolbar's back icon.
        ResetPasswordSuccessSheet(
            visible = value.resetSuccessSheetVisibility,
            onClose = { eventHandler(ResetPasswordEvent.LoginClick) },
        )
        // Each callback wraps one ResetPasswordEvent, and the reset button maps to ResendClick.
        ResetPasswordScreenContainer(
            inputEmail = value.email,
            inputEmailAlertVisibility = value.highlightInputField,
            onBack = { eventHandler(ResetPasswordEvent.BackClick) },
            onEmailChanged = { eventHandler(ResetPasswordEvent.EmailChanged(it)) },
            onResetClick = { eventHandler(ResetPasswordEvent.ResendClick) },
            isWide = isWide,
        )
    }
}

/**
 * Inner presentation layer — renders the toolbar, the shield image, the [InputEmail] field,
 * and the single "Reset Password" button.
 */
@Composable
private fun ResetPasswordScreen(
    inputEmail: String,
    inputEmailAlertVisibility: Boolean,
    onBack: () -> Unit,
    onEmailChanged: (String) -> Unit,
    onResetClick: () -> Unit,
    isWide: Boolean,
) {
    // Reading LocalConfiguration ties this composable to configuration changes, so the wide width
    // is recalculated after rotation or resizing.
    val configuration = LocalConfiguration.current
    // The width is a fixed fraction of screen height. For example, a 900 dp tall screen gives 900
    // / 1.5 = 600 dp. It is computed every time but used only when isWide is true.
    val containerWidth = (configuration.screenHeightDp / 1.5).dp
    val baseModifier = Modifier
        // On wide layouts the content width is derived from the screen height.
        .let { if (isWide) it.width(containerWidth) else it }
        .testTag("id_authorization_view_reset_password_root")

    // Status-bar insets are applied on the outer column, and navigation-bar insets on the body, so
    // the toolbar sits below the status bar and the button stays above the navigation bar.
    Column(
        modifier = baseModifier.windowInsetsPadding(WindowInsets.statusBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 1. Toolbar with back navigation.
        NavigationBar(
            style = NavigationLabel.WithTitleRes(
                testId = "id_authorization_view_reset_password_toolbar_view",
                titleRes = R.string.b3,
            ),
            leadingIcon = NavigationIcon(
                testId = "id_authorization_view_reset_password_toolbar_back",
                resource = R.drawable.k,
                color = R.color.r,
                action = onBack,
            ),
            backgroundColorRes = R.color.o,
        )

        // 2. Content body.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(colorResource(R.color.w))
                .padding(horizontal = Dimens.spaceLarge)
                .windowInsetsPadding(WindowInsets.navigationBars),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The spacer and padding sizes come from Dimens, so spacing changes there affect this
            // screen too.
            Spacer(modifier = Modifier.height(Dimens.spaceLarge))

            // Shield image at the top.
            Image(
                AppLogoIcon,
                contentDescription = null,
                modifier = Modifier
                    .size(110.dp)
                    .testTag("id_authorization_view_reset_password_image_shield"),
            )

            Spacer(modifier = Modifier.height(Dimens.spaceMedium))

            // Email input.
            InputEmail(
                value = inputEmail,
                colorRes = if (inputEmailAlertVisibility) R.color.j else null,
                onValueChange = { onEmailChanged(it) },
            )

            Spacer(modifier = Modifier.height(Dimens.spaceMedium))

            // 3. Reset Password button, enabled only once a non-blank email has been entered.
            CustomButton(
                text = stringResource(R.string.Z2),
                modifier = Modifier.fillMaxWidth(),
                colorStyle = ColorStyle.Green,
                buttonSize = ButtonSize.LARGE,
                enabled = inputEmail.isNotBlank(),
                onClick = onResetClick,
                testId = "id_authorization_view_reset_password_button",
            )
        }
    }
}

/**
 * Full-width host that centers the reset password content.
 */
@Composable
private fun ResetPasswordScreenContainer(
    inputEmail: String,
    inputEmailAlertVisibility: Boolean,
    onBack: () -> Unit,
    onEmailChanged: (String) -> Unit,
    onResetClick: () -> Unit,
    isWide: Boolean,
) {
    // When isWide fixes the column's width, the Box centers that narrower column horizontally.
    // Otherwise the body's fillMaxWidth stretches the content across the Box.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // This call resolves to the private ResetPasswordScreen overload by its parameter list,
        // not to the public entry point of the same name.
        ResetPasswordScreen(
            inputEmail = inputEmail,
            inputEmailAlertVisibility = inputEmailAlertVisibility,
            onBack = onBack,
            onEmailChanged = onEmailChanged,
            onResetClick = onResetClick,
            isWide = isWide,
        )
    }
}

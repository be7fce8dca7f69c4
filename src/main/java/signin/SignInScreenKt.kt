/*
 * Builds the Compose sign-in screen. signInScreen gets SignInViewModel through Koin and hands it
 * to composeBaseScreen. It turns each user action into a SignInEvent sent through the event
 * handler that wrapper supplies. The form holds no state of its own except password visibility:
 * email, password and the error flag come from state.data, and edits flow back only as
 * EmailChanged and PasswordChanged events. While the screen is composed, its window is marked
 * secure, and a loading indicator is layered over the form when the state is Loading.
 */
package signin

import android.app.Activity
import android.view.WindowManager
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.vpnplanet.free.uikit.R
import app.uikit.navigation.LoadingIndicator
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton
import app.uikit.inputcontrols.UiKitIcon as TintedIcon
import viewstate.AboutStateHolder as ScreenState
import app.icons.AppLogoIcon as AppLogo
import feature.auth.components.InputEmail
import feature.auth.components.InputPassword
import app.navigation2.composeBaseScreen
import org.koin.androidx.compose.koinViewModel
import app.uikit.testing.testTag
import app.theme.Dimens

/**
 * email is an optional prefill for the form. isFlagged is used twice: it is sent to the view model
 * as a FlagChanged event, and it is passed down to the layout, where it narrows the column.
 */
@Composable
fun signInScreen(
    navController: NavHostController,
    email: String?,
    isFlagged: Boolean = false
) {
    // The same instance is handed to composeBaseScreen and is also queried directly for its ready
    // flag below.
    val signInViewModel = koinViewModel<SignInViewModel>()
    composeBaseScreen(
        navController = navController,
        viewModel = signInViewModel
    ) { state, eventHandler ->
        val activity = LocalActivity.current as Activity
        // Keyed on Unit, so FLAG_SECURE is added once when the screen enters composition and
        // removed when it leaves. While set, the window content is blocked from screenshots and
        // screen recording. Without onDispose, later screens shown in the same activity would stay
        // secure.
        DisposableEffect(Unit) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            onDispose {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
        // Keyed on email, so it reruns whenever the caller passes a different email, and it always
        // sends the flag before the email. A null or empty email sends only FlagChanged and leaves
        // the email already in state untouched. isFlagged is not a key, so changing only isFlagged
        // does not resend it.
        LaunchedEffect(email) {
            eventHandler(SignInEvent.FlagChanged(isFlagged))
            if (!email.isNullOrEmpty()) {
                eventHandler(SignInEvent.EmailChanged(email))
            }
        }
        // The context is read during composition because the Ready and SignIn events carry it.
        val context = LocalContext.current
        // Runs once each time the screen enters composition. Ready is sent only if the view model
        // reports ready, and the flag is cleared right after, so the next entry skips the event
        // unless something sets the flag again.
        LaunchedEffect(Unit) {
            if (signInViewModel.getReady()) {
                eventHandler(SignInEvent.Ready(context))
                signInViewModel.setReady(false)
            }
        }
        // The arguments are positional, so their order must match SignInScreenContainer's
        // parameter list. The lambdas wrap events, so the layout code never touches the view
        // model.
        SignInScreenContainer(
            state.data.email,
            state.data.password,
            state.data.isError,
            { eventHandler(SignInEvent.Back) },
            { eventHandler(SignInEvent.EmailChanged(it)) },
            { eventHandler(SignInEvent.PasswordChanged(it)) },
            { eventHandler(SignInEvent.SignIn(context)) },
            { eventHandler(SignInEvent.RestorePassword) },
            isFlagged
        )
        // Composed after the form, so the indicator is drawn on top of it and the fields stay
        // composed while loading.
        if (state is ScreenState.Loading) {
            LoadingIndicator()
        }
    }
}

@Composable
private fun SignInScreenContainer(
    email: String,
    password: String,
    isError: Boolean,
    onBackPress: () -> Unit,
    onEmailChanged: (String) -> Unit,
    onPasswordChanged: (String) -> Unit,
    onButtonClick: () -> Unit,
    onRestorePassword: () -> Unit,
    isFlagged: Boolean
) {
    // Centers its content, so a flagged, narrowed column sits in the middle of the full-width box.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars),
        contentAlignment = Alignment.Center
    ) {
        SignInScreen(
            email,
            password,
            isError,
            onBackPress,
            onEmailChanged,
            onPasswordChanged,
            onButtonClick,
            onRestorePassword,
            isFlagged
        )
    }
}

@Composable
private fun SignInScreen(
    email: String,
    password: String,
    isError: Boolean,
    onBackPress: () -> Unit,
    onEmailChanged: (String) -> Unit,
    onPasswordChanged: (String) -> Unit,
    onButtonClick: () -> Unit,
    onRestorePassword: () -> Unit,
    isFlagged: Boolean
) {
    // rememberSaveable keeps password visibility across configuration changes such as rotation. It
    // is local UI state and never reaches the view model.
    var showPassword by rememberSaveable { mutableStateOf(false) }
    val configuration = LocalConfiguration.current

    // When flagged, the width is fixed to the screen height divided by 1.5. For example, a screen
    // 900 dp tall gives a column 600 dp wide. The Double result is converted to Float for Dp. When
    // not flagged, no width is imposed.
    Column(
        modifier = (if (isFlagged) Modifier.width(Dp((configuration.screenHeightDp / 1.5).toFloat())) else Modifier)
            .testTag("id_authorization_view_root")
            .background(colorResource(R.color.w))
            .windowInsetsPadding(WindowInsets.statusBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The back icon's action goes to onBackPress, which sends the Back event. The title reuses
        // the string resource of the sign-in button.
        NavigationBar(
            modifier = Modifier
                .background(colorResource(R.color.o))
                .testTag("id_authorization_view_toolbar_view"),
            style = NavigationLabel.WithTitleRes(
                testId = "id_authorization_view_label_title",
                titleRes = R.string.Y
            ),
            leadingIcon = NavigationIcon(
                testId = "id_authorization_view_toolbar_back",
                resource = R.drawable.k,
                color = R.color.r,
                action = { onBackPress() },
            ),
            backgroundColorRes = R.color.o
        )

        // weight(1f) gives this column the height left below the navigation bar. Because the IME
        // and navigation-bar insets come after verticalScroll, they pad the scrolled content, so
        // the space taken by the keyboard becomes scrollable area instead of hiding the fields.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(colorResource(R.color.w))
                .padding(horizontal = Dimens.paddingLarge)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .windowInsetsPadding(WindowInsets.navigationBars),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(Dimens.paddingLarge))

            // The logo is decorative: a null contentDescription lets accessibility services skip
            // it.
            Image(
                AppLogo,
                contentDescription = null,
                modifier = Modifier
                    .size(110.dp)
                    .testTag("id_authorization_view_image_shield")
            )

            Spacer(modifier = Modifier.height(Dimens.paddingMedium))

            // When isError is true, both fields are tinted with the same error color; otherwise
            // null is passed.
            InputEmail(
                value = email,
                colorRes = if (isError) R.color.j else null,
                onValueChange = { onEmailChanged(it) }
            )

            Spacer(modifier = Modifier.height(Dimens.paddingMedium))

            // The Box overlays the visibility toggle on the field's top-end corner instead of
            // giving it its own row. On the toggle, clip comes before clickable, so the touch
            // feedback follows the rounded shape. Padding comes after clickable, so the touch
            // target is the icon plus small padding on every side.
            Box(contentAlignment = Alignment.TopStart) {
                // The keyboard's done action calls the same onButtonClick as the sign-in button.
                InputPassword(
                    value = password,
                    colorRes = if (isError) R.color.j else null,
                    onValueChange = { onPasswordChanged(it) },
                    onDone = { onButtonClick() },
                    showPassword = showPassword
                )

                // Toggles password visibility
                TintedIcon(
                    modifier = Modifier
                        .clip(RoundedCornerShape(Dimens.cornerMedium, Dimens.paddingMedium, Dimens.paddingMedium, Dimens.cornerMedium))
                        .clickable { showPassword = !showPassword }
                        .padding(Dimens.paddingSmall)
                        .size(Dimens.paddingMedium)
                        .align(Alignment.TopEnd),
                    icon = if (showPassword) R.drawable.p else R.drawable.o,
                    tint = R.color.p
                )
            }

            Spacer(modifier = Modifier.height(Dimens.paddingMedium))

            // Enabled only when both fields are non-blank. For example, "a@b" with a password of
            // three spaces stays disabled, because whitespace-only text counts as blank.
            CustomButton(
                testId = "id_authorization_view_understand_signin_button",
                text = stringResource(R.string.Y),
                modifier = Modifier.testTag("id_authorization_view_button_auth").fillMaxWidth(),
                colorStyle = ColorStyle.Green,
                buttonSize = ButtonSize.LARGE,
                enabled = email.isNotBlank() && password.isNotBlank(),
                onClick = { onButtonClick() }
            )

            Spacer(modifier = Modifier.height(Dimens.paddingMedium))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The restore action is attached to this Box's clickable, not passed to the
                // CustomButton. The button's horizontal padding lies inside the Box, so it is part
                // of the tappable area. maxLines = 2 lets a long label wrap onto a second line.
                Box(
                    modifier = Modifier
                        .clickable { onRestorePassword() },
                    contentAlignment = Alignment.TopStart
                ) {
                    CustomButton(
                        testId = "id_authorization_view_tv_restore",
                        text = stringResource(R.string.a0),
                        modifier = Modifier.padding(horizontal = Dimens.paddingMedium),
                        colorStyle = ColorStyle.Text,
                        buttonSize = ButtonSize.LARGE,
                        textAlign = TextAlign.Center,
                        shape = RoundedCornerShape(Dimens.cornerSmall),
                        maxLines = 2
                    )
                }
            }
        }
    }
}

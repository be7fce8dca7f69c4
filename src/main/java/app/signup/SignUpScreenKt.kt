/*
 * Builds the sign-up screen in Compose, with an email field, a sign-up button and a success sheet,
 * driven by a SignUpViewModel that is resolved through Koin. SignUpScreen hands the view model to
 * composeBaseScreen, which supplies the current state holder and an event handler.
 * SignUpScreenStateContent casts the holder's data to SignUpState and feeds its fields down
 * through the container into the layout. User actions travel back up as lambdas that the small
 * send helpers at the end turn into SignUpEvent values for the handler.
 */
package app.signup

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.auth.sheets.showSignUpSuccessSheet
import app.icons.AppLogoIcon
import app.navigation2.composeBaseScreen
import app.theme.Dimens
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton
import app.uikit.navigation.LoadingIndicator
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import feature.auth.components.InputEmail
import viewstate.AboutStateHolder
import com.vpnplanet.free.uikit.R
import app.uikit.testing.testTag
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SignUpScreen(navController: NavHostController, isOnTv: Boolean = false) {
    // koinViewModel resolves the instance through Koin, scoped to the current ViewModel store
    // owner, so recompositions get the same view model rather than a new one.
    val viewModel = koinViewModel<SignUpViewModel>()

    // The trailing lambda receives the state holder and event handler from composeBaseScreen and
    // renders the screen from them.
    composeBaseScreen(
        viewModel = viewModel,
        navController = navController
    ) { state, eventHandler ->
        SignUpScreenStateContent(isOnTv, state, eventHandler)
    }
}

@Composable
private fun SignUpScreenStateContent(
    isOnTv: Boolean,
    state: AboutStateHolder<*>,
    eventHandler: (SignUpEvent) -> Unit
) {
    // Keyed on Unit, this effect runs only when the composable first enters composition. A later
    // change to isOnTv on recomposition is not sent again.
    LaunchedEffect(Unit) {
    eventHandler(SignUpEvent.UpdateIsOnTv(isOnTv))
    }
    // The loading indicator is drawn in addition to the content below, not instead of it, because
    // the function does not return here.
    when (state) {
        is AboutStateHolder.MenuLoadedState -> {
            LoadingIndicator()
        }

        else -> {
        }
    }
    // The unchecked cast requires state.data to be a SignUpState for every state variant. Any
    // other type throws ClassCastException during composition.
    val signUpState = state.data as SignUpState

    // The sheet's visibility and email come straight from state. Closing it and completing it send
    // different events, so the view model can tell a dismissal from a confirmed success.
    showSignUpSuccessSheet(
        visible = signUpState.signUpSuccessSheetVisibility,
        email = signUpState.email,
        onClose = { sendCloseSheetEvent(eventHandler) },
        onSuccess = { sendSuccessSheetCloseEvent(eventHandler) }
    )

    SignUpScreenContainer(
        email = signUpState.email,
        highlightEmailField = signUpState.highlightInputField,
        onBack = { sendBackEvent(eventHandler) },
        onEmailChange = { sendEmailChanged(eventHandler, it) },
        onSignUpClick = { sendSignUpClickEvent(eventHandler) },
        onSignInOpen = { sendSignInOpenEvent(eventHandler) },
        isOnTv = isOnTv
    )
}

@Composable
private fun SignUpScreenContainer(
    email: String,
    highlightEmailField: Boolean,
    onBack: () -> Unit,
    onEmailChange: (String) -> Unit,
    onSignUpClick: () -> Unit,
    onSignInOpen: () -> Unit,
    isOnTv: Boolean
) {
    // The Box fills the width and centres its child, which matters on TV where the content column
    // is narrower than the screen.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        SignUpScreenContent(
            email = email,
            highlightEmailField = highlightEmailField,
            onBack = onBack,
            onEmailChange = onEmailChange,
            onSignUpClick = onSignUpClick,
            onSignInOpen = onSignInOpen,
            isOnTv = isOnTv
        )
    }
}

@Composable
private fun SignUpScreenContent(
    email: String,
    highlightEmailField: Boolean,
    onBack: () -> Unit,
    onEmailChange: (String) -> Unit,
    onSignUpClick: () -> Unit,
    onSignInOpen: () -> Unit,
    isOnTv: Boolean
) {
    val configuration = LocalConfiguration.current
    val screenHeightDp = configuration.screenHeightDp

    val widthModifier = if (isOnTv) {
        // The width is derived from screen height so the form keeps a portrait-like shape on wide
        // TV screens. For example, a 720 dp tall screen gives 720 / 1.5 = 480 dp.
        val maxTvWidth = screenHeightDp / 1.5
        Modifier.width(maxTvWidth.dp)
    } else {
        Modifier
    }

    // The test tag and status-bar inset are applied on top of the optional TV width, so both
    // device types share the same root tag.
    val mainColumnModifier = widthModifier
        .testTag("id_authorization_view_root")
        .windowInsetsPadding(WindowInsets.statusBars)

    Column(
        modifier = mainColumnModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        NavigationBar(
            modifier = Modifier.background(colorResource(id = R.color.screen_background)),
            style = NavigationLabel.WithTitleRes(
                testId = "id_authorization_view_toolbar_view",
                titleRes = R.string.sign_up
            ),
            leadingIcon = NavigationIcon(
                testId = "id_authorization_view_toolbar_back",
                resource = R.drawable.ic_back,
                color = R.color.toolbar_icon,
                action = onBack
            ),
            backgroundColorRes = R.color.toolbar_background
        )

        val scrollState = rememberScrollState()
        // Remembered per composition and updated only by the email field's focus callback. It
        // controls the spacing changes below.
        var someInputFieldIsFocused by remember { mutableStateOf(false) }

        // weight(1f) gives this area all the column height left under the navigation bar.
        // imePadding then shrinks it while the keyboard is open, so the scrollable content stays
        // above it.
        Box(
            modifier = Modifier
                .background(colorResource(id = R.color.screen_background))
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = Dimens.horizontalPadding)
                .imePadding()
        ) {
            // Horizontal padding is applied again here on top of the Box's, so the content sits
            // inset by twice Dimens.horizontalPadding on each side.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .animateContentSize()
                    .padding(horizontal = Dimens.horizontalPadding)
                    .verticalScroll(scrollState)
                    .testTag("id_faq_scroll"),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // On TV the top spacer height switches to Dimens.topSpacerTv while the email field
                // has focus. Elsewhere it stays at Dimens.topSpacer.
                if (someInputFieldIsFocused && isOnTv)
                    Spacer(modifier = Modifier.height(Dimens.topSpacerTv))
                else
                    Spacer(modifier = Modifier.height(Dimens.topSpacer))

                Image(
                    imageVector = AppLogoIcon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(170.dp)
                        .testTag("id_authorization_view_image_shield")
                )

                // The same focus-and-TV condition as the first spacer is applied around the logo,
                // so both gaps change together.
                if (someInputFieldIsFocused && isOnTv)
                    Spacer(modifier = Modifier.height(Dimens.topSpacerTv))
                else
                    Spacer(modifier = Modifier.height(Dimens.topSpacer))

                // The error colour is passed when highlightInputField is set, and null otherwise.
                InputEmail(
                    modifier = Modifier.onFocusChanged { someInputFieldIsFocused = it.isFocused },
                    value = email,
                    onValueChange = { onEmailChange(it) },
                    colorRes = if (highlightEmailField) R.color.j else null
                )

                Spacer(modifier = Modifier.height(Dimens.fieldSpacing))

                // The button is enabled only when the email contains a non-whitespace character.
                // For example, an empty string or "   " leaves it disabled, while "a" enables it.
                CustomButton(
                    testId = "id_authorization_view_understand_signup_button",
                    text = stringResource(id = R.string.sign_up),
                    modifier = Modifier.fillMaxWidth(),
                    colorStyle = ColorStyle.Green,
                    buttonSize = ButtonSize.LARGE,
                    enabled = email.isNotBlank(),
                    onClick = onSignUpClick
                )
                // Extra bottom space is added only while a field is focused on TV, lengthening the
                // scrollable content in that state.
                if (someInputFieldIsFocused && isOnTv)
                    Spacer(modifier = Modifier.height(Dimens.bottomSpacerTv))
            }
        }
    }
}

/**
 * Each helper wraps one SignUpEvent in a call to the handler, which keeps event construction out
 * of the layout lambdas.
 */
private fun sendCloseSheetEvent(eventHandler: (SignUpEvent) -> Unit) =
    eventHandler(SignUpEvent.CloseSheet)

private fun sendSuccessSheetCloseEvent(eventHandler: (SignUpEvent) -> Unit) {
    eventHandler(SignUpEvent.OnSignUpSuccessSheetClose)
}

/**
 * The raw field text is forwarded unchanged. Any trimming or validation is left to whatever
 * handles OnEmailTextChanged.
 */
private fun sendEmailChanged(eventHandler: (SignUpEvent) -> Unit, email: String) {
    eventHandler(SignUpEvent.OnEmailTextChanged(email))
}

private fun sendSignInOpenEvent(eventHandler: (SignUpEvent) -> Unit) {
    eventHandler(SignUpEvent.OnSignInOpen)
}

private fun sendSignUpClickEvent(eventHandler: (SignUpEvent) -> Unit) {
    eventHandler(SignUpEvent.OnSignUpClick)
}

private fun sendBackEvent(eventHandler: (SignUpEvent) -> Unit) {
    eventHandler(SignUpEvent.Back)
}

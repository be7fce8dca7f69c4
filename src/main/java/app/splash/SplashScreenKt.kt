/*
 * Renders the splash screen. It resolves its view model through Koin and passes state and an event
 * callback through composeBaseScreen. From a single ScreenState it shows alerts, a sheet offering
 * to continue with or without authorization, the no-ads dialog and the animated logo. User actions
 * in these overlays go through small private helpers, each of which wraps one ScreenEvent and
 * passes it to the handler. The screen's lifecycle owner drives the view model: an observer calls
 * onScreenStarted on ON_START, and a launched effect runs its lifecycle coroutines. The intro
 * animation reports its end once through AnimationStartFinished, and the phase held in state picks
 * which frame range plays.
 */
package app.splash

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import app.navigation2.composeBaseScreen
import app.noads.ui.NoAdsDialog
import viewstate.AboutStateHolder
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomAlertDialog
import app.uikit.testing.testTag as withTestTag
import app.theme.AppTypography.appFontFamily
import app.theme.Dimens.contentTextWidth
import app.theme.AppTypography.logoTextStyle
import app.theme.AppTypography.subtitleTextStyle
import app.welvalin.MessageBoxButton
import app.welvalin.MessageBoxSheet
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieClipSpec
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.vpnplanet.free.uikit.R
import org.koin.androidx.compose.koinViewModel

// Dismissing the authorization sheet needs no action.
private fun emptyAction() {
}

/**
 * Forwards the product id and locale it gets from NoAdsDialog unchanged.
 */
private fun sendPurchaseButtonClick(onEvent: (ScreenEvent) -> Unit, id: String, locale: String) {
    onEvent(ScreenEvent.OnPurchaseButtonClick(id, locale))
}

private fun sendContinueWithAds(onEvent: (ScreenEvent) -> Unit) {
    onEvent(ScreenEvent.OnContinueWithAds)
}

private fun sendPrivacyPolicyClick(onEvent: (ScreenEvent) -> Unit) {
    onEvent(ScreenEvent.OnPrivacyPolicyClick)
}

private fun sendTermsOfUseClick(onEvent: (ScreenEvent) -> Unit) {
    onEvent(ScreenEvent.OnTermsOfUseClick)
}

private fun sendVerifyFailedTransactions(onEvent: (ScreenEvent) -> Unit) {
    onEvent(ScreenEvent.VerifyFailedTransactionsIfNeeded)
}

/**
 * The text arrives already resolved, because stringResource is composable and cannot be called
 * inside the dismiss lambda.
 */
private fun showToast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}

private fun sendAnimationStartFinished(onEvent: (ScreenEvent) -> Unit) {
    onEvent(ScreenEvent.AnimationStartFinished)
}

/**
 * Only the popup's link is sent; its title, description and button text are used just for display.
 */
private fun sendPopupLink(onEvent: (ScreenEvent) -> Unit, alertPopup: AlertPopup) {
    onEvent(ScreenEvent.OpenUrl(alertPopup.link))
}

// Dismissing the popup needs no action.
private fun ignorePopupDismiss() {
}

private fun sendClose(onEvent: (ScreenEvent) -> Unit) {
    onEvent(ScreenEvent.Close)
}

// Dismissing the notice dialog needs no action.
private fun ignoreNoticeDismiss() {
}

private fun sendContinueWithoutAuthorization(onEvent: (ScreenEvent) -> Unit) {
    onEvent(ScreenEvent.ContinueWithoutAuthorization)
}

private fun sendContinueToAuthorization(onEvent: (ScreenEvent) -> Unit) {
    onEvent(ScreenEvent.ContinueToAuthorization)
}

/**
 * The sheet's title and description are resolved here, outside the content lambda, and passed down
 * as plain strings. isOnTv defaults to false.
 */
@Composable
fun splashScreen(
    navController: NavHostController,
    isOnTv: Boolean = false
) {
    // The same view model instance goes to composeBaseScreen and to the content, which calls its
    // lifecycle methods directly.
    val viewModel: SplashViewModel = koinViewModel<SplashViewModel>()
    val title = stringResource(R.string.z3)
    val description = stringResource(R.string.y3)

    composeBaseScreen(viewModel = viewModel, navController = navController) { state, eventHandler ->
        splashContentWithState(
            isOnTv = isOnTv,
            viewModel = viewModel,
            title = title,
            description = description,
            state = state,
            eventHandler = eventHandler
        )
    }
}

/**
 * Builds every overlay and the splash body from one state snapshot. Each overlay's visibility
 * comes from state, so hiding one depends on the view model changing that state.
 */
@Composable
private fun splashContentWithState(
    isOnTv: Boolean,
    viewModel: SplashViewModel,
    title: String,
    description: String,
    state: AboutStateHolder<ScreenState>,
    eventHandler: (ScreenEvent) -> Unit
) {
    val screenState = state.value

    // Runs once when this content enters composition. The same isOnTv flag is sent as the TV
    // signal and also drives the TV width and NoAdsDialog.
    LaunchedEffect(key1 = Unit) {
        eventHandler(ScreenEvent.UpdateIsOnTv(isOnTv))
    }

    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on lifecycleOwner: if the owner changes, dispose removes the old observer before a new
    // one is added. A newly added observer is brought up to the current state, so ON_START arrives
    // at once if the owner is already started. It arrives again after each return from the
    // background, so onScreenStarted can run more than once.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                viewModel.onScreenStarted()
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        // Returns a DisposableEffectResult directly, which has the same effect as an onDispose
        // block.
        object : DisposableEffectResult {
            override fun dispose() {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }

    // Both calls run in order in one coroutine, so the token coroutine starts only after
    // runLifecycleStartCoroutine returns. The coroutine is cancelled when the owner changes or
    // this content leaves composition.
    LaunchedEffect(lifecycleOwner) {
        viewModel.runLifecycleStartCoroutine(lifecycleOwner.lifecycle)
        viewModel.runLifecycleTokenCoroutine(lifecycleOwner.lifecycle)
    }

    val popup = screenState.popup
    // The flag is remembered across recompositions and starts true. Nothing in this function
    // changes it, so the popup shows exactly while state.popup is non-null.
    val showDialog = remember { mutableStateOf(true) }
    if (popup != null && showDialog.value) {
        // Int.MAX_VALUE lines lets a long description wrap without being cut off. Dismissing does
        // nothing, so the popup stays until state clears it or the button opens the link.
        CustomAlertDialog(
            title = popup.title,
            description = popup.description,
            positiveText = popup.buttonText,
            descriptionLines = Int.MAX_VALUE,
            positiveButtonClick = { sendPopupLink(eventHandler, popup) },
            dismiss = { ignorePopupDismiss() }
        )
    }

    // The only button sends Close. Outside dismissal is ignored, so this alert stays while the
    // flag remains true.
    if (screenState.errorFetchServersAlertVisible) {
        CustomAlertDialog(
            title = stringResource(R.string.y0),
            positiveText = stringResource(R.string.x0),
            positiveButtonClick = { sendClose(eventHandler) },
            dismiss = { ignoreNoticeDismiss() }
        )
    }

    // With cancelable false and a no-op onClose, the sheet closes only through one of its two
    // buttons or a state change.
    MessageBoxSheet(
        show = screenState.tokenExpiredVisibility,
        title = title,
        description = description,
        firstButton = MessageBoxButton(
            testId = "id_button_without_authorization",
            titleRes = R.string.x3,
            buttonStyle = ColorStyle.White,
            action = { sendContinueWithoutAuthorization(eventHandler) }
        ),
        secondButton = MessageBoxButton(
            testId = "id_button_continue_as",
            title = stringResource(R.string.w3, screenState.email),
            action = { sendContinueToAuthorization(eventHandler) }
        ),
        onClose = { emptyAction() },
        cancelable = false
    )

    // Arguments are positional and must follow NoAdsDialog's parameter order: offers, build type,
    // visibility, purchase callback, continue-with-ads, TV flag, privacy policy, terms of use.
    NoAdsDialog(
        screenState.offers,
        screenState.flavorBuildType,
        screenState.premiumBenefitsSheetVisibility,
        { id, locale -> sendPurchaseButtonClick(eventHandler, id, locale) },
        { sendContinueWithAds(eventHandler) },
        isOnTv,
        { sendPrivacyPolicyClick(eventHandler) },
        { sendTermsOfUseClick(eventHandler) }
    )

    // The context and toast text are read inside the branch, so they are resolved only while the
    // dialog is shown. Dismissing shows a toast but sends no event, so the dialog remains while
    // the flag is true. The positive button requests the verification again.
    if (screenState.shouldShowVerificationFailureDialog) {
        val context = LocalContext.current
        val toastText = stringResource(R.string.P3)
        CustomAlertDialog(
            title = stringResource(R.string.H3),
            description = stringResource(R.string.G3),
            positiveButtonClick = { sendVerifyFailedTransactions(eventHandler) },
            dismiss = { showToast(context, toastText) }
        )
    }

    // Receives only the animation phase and a no-argument callback, so the body never sees the
    // rest of the state.
    splashScreenContainer(
        screenState.animation,
        { sendAnimationStartFinished(eventHandler) },
        isOnTv
    )
}

@Composable
private fun splashScreenContainer(
    phase: ScreenState.AnimationPhase,
    onEvent: () -> Unit,
    isOnTv: Boolean,
) {
    // Fills the screen with the background colour and centres the content, which is narrower on
    // TV.
    Box(
        Modifier
            .background(color = colorResource(R.color.w))
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        splashScreenContent(phase, onEvent, isOnTv)
    }
}

@Composable
private fun splashScreenContent(
    phase: ScreenState.AnimationPhase,
    onEvent: () -> Unit,
    isOnTv: Boolean
) {

    val configuration = LocalConfiguration.current
    // On TV the splash is narrowed to a width derived from the screen height.
    val tvSplashScreenWidth = configuration.screenHeightDp.div(1.5).toFloat()
    val logoPrimaryColor = colorResource(R.color.s)
    val logoSecondaryColor = colorResource(R.color.b)


    // The navigation bar inset padding keeps the subtitle clear of the system bar.
    Box(
        modifier = (if (isOnTv) Modifier.width(tvSplashScreenWidth.dp) else Modifier)
            .background(colorResource(id = R.color.w))
            .withTestTag("id_splash_view_root")
            .windowInsetsPadding(insets = WindowInsets.navigationBars),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            Modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Space left after the fixed 321.dp logo box is split 0.8 to 1 between this spacer and
            // the subtitle column. With 900dp remaining, the spacer takes 400dp and the column
            // 500dp, so the logo sits above the centre.
            Spacer(modifier = Modifier.weight(0.8f))
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(321.dp), contentAlignment = Alignment.TopStart
            ) {
                // The composition loads asynchronously and stays null until parsed. Until then
                // LottieAnimation draws nothing and isAtEnd stays false.
                val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.b))
                // The start phase plays the intro frames once, the end phase loops the rest.
                val animationState = animateLottieCompositionAsState(
                    composition,
                    clipSpec = when (phase) {
                        // Frames 0 to 61 form the intro; the end phase starts at frame 62.
                        ScreenState.AnimationPhase.Start -> LottieClipSpec.Frame(min = 0, max = 61)
                        ScreenState.AnimationPhase.End -> LottieClipSpec.Frame(min = 62, max = 1000)
                    },
                    iterations = when (phase) {
                        ScreenState.AnimationPhase.Start -> 1
                        // Int.MAX_VALUE iterations makes the end clip repeat without stopping.
                        ScreenState.AnimationPhase.End -> Int.MAX_VALUE
                    }
                )
                // The lambda passed below returns the progress read during this composition.
                val progress = animationState.progress
                val isAtEnd = animationState.isAtEnd
                LottieAnimation(
                    composition,
                    { progress },
                    Modifier
                        .fillMaxSize()
                        .withTestTag("id_splash_view_logo")
                )

                // Report the end of the intro animation only once.
                val isEnded = remember { mutableStateOf(false) }
                // isAtEnd becomes true once the single intro iteration finishes. onEvent is called
                // during composition, and the remembered flag keeps each recomposition from
                // sending it again. Because isEnded stays true, a later return to the start phase
                // would not report again.
                if (isAtEnd && phase == ScreenState.AnimationPhase.Start && !isEnded.value) {
                    isEnded.value = true
                    onEvent()
                }

                val defaultFontSize = 26.sp
                // Two words in different colours, separated by an unstyled space. pushStyle and
                // pop bracket each span, and each span's colour overrides the Text colour, which
                // then applies only to the space.
                val text = AnnotatedString.Builder().apply {
                    pushStyle(logoTextStyle.toSpanStyle().copy(color = logoPrimaryColor))
                    append("NOVA")
                    pop()

                    append(" ")

                    pushStyle(logoTextStyle.toSpanStyle().copy(color = logoSecondaryColor))
                    append("LINK")
                    pop()
                }.toAnnotatedString()
                // Bottom-aligned inside the 321.dp box, so the text overlaps the lower part of the
                // animation area.
                Text(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .withTestTag("id_splash_view_logo_text"),
                    text = text,
                    color = colorResource(R.color.s),
                    fontSize = defaultFontSize,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    lineHeight = 31.4.sp
                )
            }
            // Takes the remaining weighted height and centres the subtitle vertically inside it.
            Column(
                Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center) {

                // A fixed width of contentTextWidth makes a long subtitle wrap into centred lines.
                Text(
                    modifier = Modifier
                        .width(contentTextWidth),
                    text = stringResource(id = R.string.S1),
                    color = colorResource(id = R.color.p),
                    textAlign = TextAlign.Center,
                    style = subtitleTextStyle
                )
            }

        }


    }
}

/*
 * Renders the side menu screen: showMenuScreen gets a MenuViewModel through Koin and hands it to
 * composeBaseScreen, whose content lambda receives the current AboutStateHolder and an event sink.
 * menuBody reads AccountScreenState out of that holder, shows the alert, logout sheet and loading
 * indicator, and passes plain values and callbacks down through drawMenuContainer and
 * drawMenuContent to the leaf composables. Every user action goes back up as a MenuEvent through
 * the single eventHandle lambda. The screen keeps no state of its own beyond remembered values and
 * the scroll position.
 */
package account.ui

import app.menu.account.AccountComponent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import com.vpnplanet.free.uikit.R
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomAlertDialog
import app.uikit.inputcontrols.CustomButton
import app.uikit.inputcontrols.CustomMenuButton
import app.uikit.inputcontrols.CustomMenuButtonIcon
import config.BuildConfig
import app.drawer.DrawerItem
import app.welvalin.MessageBoxButton
import app.welvalin.MessageBoxSheet
import app.uikit.navigation.LoadingIndicator
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.navigation2.composeBaseScreen
import org.koin.androidx.compose.koinViewModel
import app.uikit.scroll.Scrollbar as ScrollbarComposable
import androidx.compose.foundation.rememberScrollState as rememberScrollbarState
import androidx.compose.foundation.verticalScroll as trackedVerticalScroll
import viewstate.AboutStateHolder
import app.uikit.testing.testTag as withTestTag
import app.theme.Dimens.bottomInset
import app.theme.Dimens.contentPadding
import app.theme.Dimens.labelSpacing
import app.theme.AppTypography.normalStyle22
import app.theme.Dimens.sectionSpacing

@Composable
fun showMenuScreen(navController: NavHostController, isOnTv: Boolean = false) {
    // koinViewModel resolves the view model against the current ViewModelStoreOwner, so
    // recompositions reuse the same instance instead of building a new one.
    val vm: MenuViewModel = koinViewModel()

    // The onContent lambda is the only bridge to the view model: it forwards the state holder and
    // event handler unchanged and adds the isOnTv flag from the caller.
    composeBaseScreen(
        navController = navController,
        viewModel = vm,
        render = { state, eventHandle ->
            menuBody(
                isOnTv,
                state,
                eventHandle
            )
        }
    )
}

@Composable
private fun menuBody(
    isOnTv: Boolean,
    state: AboutStateHolder<*>,
    eventHandle: (MenuEvent) -> Unit
) {

    // System back sends MenuEvent.BackEvent directly, without the resumed-lifecycle check that the
    // header back icon applies in drawMenuContent.
    BackHandler { eventHandle(MenuEvent.BackEvent) }

    // The Unit key makes this run once when menuBody first enters composition, not on
    // recompositions. It reports the TV flag to the view model through LogoutResultEvent.
    LaunchedEffect(Unit) {
        eventHandle(MenuEvent.LogoutResultEvent(isOnTv))
    }

    // state.state() is cast to AccountScreenState here and below in every case, including Loading, so the
    // holder must always carry a AccountScreenState. onDismiss is empty, so only the confirm button sends
    // an event while errorFetchServersAlertVisible stays true.
    if ((state.state() as AccountScreenState).errorFetchServersAlertVisible) {
        CustomAlertDialog(
            title = stringResource(R.string.y0),
            description = stringResource(R.string.x0),
            positiveButtonClick = { eventHandle(MenuEvent.CancelEvent) },
            dismiss = {}
        )
    }

    // The build flag is read once and kept for as long as menuBody stays in composition.
    val showLogs = remember { BuildConfig.isTvModel }

    // The indicator is added on top of the normal content; the sheet and menu below are still
    // composed while loading.
    if (state is AboutStateHolder.Loading) {
        LoadingIndicator()
    }

    // Both the secondary button and dismissing the sheet send LogoutCancel, so the view model sees
    // one cancel path however the sheet is closed. Its visibility comes only from
    // logoutSheetVisibility.
    MessageBoxSheet(
        show = (state.state() as AccountScreenState).logoutSheetVisibility,
        title = stringResource(R.string.V1),
        description = stringResource(R.string.U1),
        firstButton = MessageBoxButton(
            testId = "id_logout_popup_primary_action",
            titleRes = R.string.b4,
            action = { eventHandle(MenuEvent.LogoutConfirmEvent) }
        ),
        secondButton = MessageBoxButton(
            testId = "id_logout_popup_secondary_action",
            titleRes = R.string.u2,
            action = { eventHandle(MenuEvent.LogoutEvent) }
        ),
        onClose = { eventHandle(MenuEvent.LogoutEvent) }
    )

    // Each lambda wraps a user action in its MenuEvent; the two String callbacks carry a payload,
    // AccountItemClick for account items and MenuItemClick for drawer entries.
    drawMenuContainer(
        account = (state.state() as AccountScreenState).account,
        isPremium = (state.state() as AccountScreenState).isPremium,
        hasSubscription = (state.state() as AccountScreenState).hasSubscription,
        onBack = { eventHandle(MenuEvent.BackEvent) },
        onAccountClick = { eventHandle(MenuEvent.SupportEvent) },
        onAddMoreDays = { eventHandle(MenuEvent.TextEvent(it)) },
        onManageSubscription = { eventHandle(MenuEvent.ProfileEvent) },
        onGetPremium = { eventHandle(MenuEvent.SettingsEvent) },
        onMenuRoute = { eventHandle(MenuEvent.NamedTextEvent(it)) },
        onRate = { eventHandle(MenuEvent.PrivacyEvent) },
        onShare = { eventHandle(MenuEvent.RateEvent) },
        onSubscribe = { eventHandle(MenuEvent.HelpEvent) },
        onSendLogs = { eventHandle(MenuEvent.ShareEvent) },
        isOnTv = isOnTv,
        showLogs = showLogs,
    )
}

/**
 * The full-width Box centres its child, which matters on TV, where drawMenuContent is narrower
 * than the screen and would otherwise sit at the start edge.
 */
@Composable
private fun drawMenuContainer(
    account: AccountUiEntity?,
    isPremium: Boolean,
    hasSubscription: Boolean,
    onBack: () -> Unit,
    onAccountClick: () -> Unit,
    onAddMoreDays: (String) -> Unit,
    onManageSubscription: () -> Unit,
    onGetPremium: () -> Unit,
    onMenuRoute: (String) -> Unit,
    onRate: () -> Unit,
    onShare: () -> Unit,
    onSubscribe: () -> Unit,
    onSendLogs: () -> Unit,
    isOnTv: Boolean,
    showLogs: Boolean
) {
    Box(
        modifier = Modifier
            .background(colorResource(R.color.w))
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        drawMenuContent(
            account = account,
            isPremium = isPremium,
            hasSubscription = hasSubscription,
            onBack = onBack,
            onAccountClick = onAccountClick,
            onAddMoreDays = onAddMoreDays,
            onManageSubscription = onManageSubscription,
            onGetPremium = onGetPremium,
            onMenuRoute = onMenuRoute,
            onRate = onRate,
            onShare = onShare,
            onSubscribe = onSubscribe,
            onSendLogs = onSendLogs,
            isOnTv = isOnTv,
            showLogs = showLogs
        )
    }
}

@Composable
private fun drawMenuContent(
    account: AccountUiEntity?,
    isPremium: Boolean,
    hasSubscription: Boolean,
    onBack: () -> Unit,
    onAccountClick: () -> Unit,
    onAddMoreDays: (String) -> Unit,
    onManageSubscription: () -> Unit,
    onGetPremium: () -> Unit,
    onMenuRoute: (String) -> Unit,
    onRate: () -> Unit,
    onShare: () -> Unit,
    onSubscribe: () -> Unit,
    onSendLogs: () -> Unit,
    isOnTv: Boolean,
    showLogs: Boolean
) {
    // On TV the column width comes from the screen height: with screenHeightDp = 540, 540 / 1.5 =
    // 360.0, giving a width of 360 dp. Elsewhere the column fills the whole screen.
    val screenSizeDp = LocalConfiguration.current.screenHeightDp
    val calculatedSize = when (isOnTv) {
        true -> Modifier.width(Dp((screenSizeDp / 1.5).toFloat()))
        else -> Modifier.fillMaxSize()
    }

    Column(
        modifier = calculatedSize
            .background(
                color = colorResource(R.color.w)
            )
            .systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The lambda is rebuilt whenever onBack or the lifecycle owner changes, so it always calls
        // the latest onBack and reads the current owner's state.
        val screenLifecycleOwner = LocalLifecycleOwner.current
        // Back taps only count while the screen is resumed
        val screenActionRun = remember(
            key1 = onBack,
            key2 = screenLifecycleOwner
        ) {
            {
                // The state is read when the icon is tapped, not when the lambda is built. A tap
                // while the screen is only STARTED, for example during a navigation transition, is
                // dropped.
                screenLifecycleOwner.lifecycle.currentState.let {
                    if (
                        it.isAtLeast(Lifecycle.State.RESUMED)
                    ) {
                        onBack()
                    }
                }
            }
        }

        NavigationBar(
            modifier = Modifier.withTestTag("id_drawer_header_parent"),
            style = NavigationLabel.WithTitleRes(
                testId = "id_drawer_header_title",
                titleRes = R.string.n2
            ),
            leadingIcon = NavigationIcon(
                testId = "id_drawer_header_back",
                resource = R.drawable.k,
                color = R.color.r,
                action = screenActionRun
            ),
            backgroundColorRes = R.color.w
        )

        val scrollState = rememberScrollbarState()

        // weight(1f) gives this Box all the height left under the navigation bar, so the scroll
        // area and the bottom button share that space instead of pushing the header off screen.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = contentPadding)
                .weight(1.0f),
            contentAlignment = Alignment.TopStart
        ) {

            // The bottom button Box is stacked over this column in the same parent. The
            // bottomInset padding is the only space the column reserves for it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = bottomInset)
                    .trackedVerticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(
                    modifier = Modifier
                        .height(
                            height = sectionSpacing
                        )
                )

                Text(
                    text = stringResource(R.string.l2),
                    modifier = Modifier
                        .fillMaxWidth()
                        .withTestTag("id_drawer_label_profile"),
                    color = colorResource(R.color.p),
                    style = normalStyle22
                )

                Spacer(
                    modifier = Modifier
                        .height(
                            height = labelSpacing
                        )
                )

                // months is null whenever account is null. The add-days click's e-mail goes to
                // onAddMoreDays and becomes a TextEvent.
                AccountComponent(
                    modifier = Modifier
                        .fillMaxWidth()
                        .withTestTag("id_drawer_account_root"),
                    entity = account,
                    showAltLabel = isPremium,
                    hasSubscription = hasSubscription,
                    months = account?.subscriptionOfferAccessMonth,
                    onAddMoreDays = { onAddMoreDays(it) },
                    onManageSubscription = { onManageSubscription() },
                    getPremiumClick = { onGetPremium() }
                )

                Spacer(
                    modifier = Modifier
                        .height(
                            height = sectionSpacing
                        )
                )

                Text(
                    text = stringResource(R.string.k2),
                    modifier = Modifier
                        .fillMaxWidth()
                        .withTestTag("id_drawer_label_application"),
                    color = colorResource(R.color.p),
                    style = normalStyle22
                )

                Spacer(
                    modifier = Modifier
                        .height(
                            height = labelSpacing
                        )
                )

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(
                            shape = RoundedCornerShape(sectionSpacing)
                        )
                        .background(
                            color = colorResource(R.color.w)
                        ),
                ) {
                    // Which entries appear depends on isPremium, isOnTv and showLogs. A
                    // divider is drawn before every entry except the first, so three entries get
                    // two dividers.
                    DrawerItem.buildItems(
                        hasSubscription = isPremium,
                        hideShare = isOnTv,
                        showLogs = showLogs
                    ).forEachIndexed { sIndex, menuAction ->
                        if (sIndex != 0) {
                            HorizontalDivider(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                color = colorResource(
                                    R.color.w
                                )
                            )
                        }

                        drawMenuItem(
                            config = menuAction,
                            onRoute = onMenuRoute,
                            onRate = onRate,
                            onShare = onShare,
                            onSubscribe = onSubscribe,
                            onSendLogs = onSendLogs
                        )
                    }
                }
            }

            Box(
                modifier = Modifier
                    .padding(bottom = contentPadding)
                    .align(Alignment.BottomCenter)
            ) {
                // A present, non-guest account selects m2; a null account or a guest selects Y.
                // ButtonRow repeats the same test for its id and icon, so a change to this
                // condition must be made in both places.
                val stringId = when {
                    account != null && !account.isEmailInvalid -> R.string.m2
                    else -> R.string.Y
                }

                ButtonRow(
                    account = account,
                    onAccountClick = onAccountClick,
                    stringId = stringId
                )

            }

            // The scrollbar reads the same scrollState that trackedVerticalScroll updates, so its
            // thumb follows the content column. It is aligned to the end edge of the content Box.
            ScrollbarComposable(scrollState, Modifier.align(Alignment.CenterEnd))
        }
    }

}

@Composable
private fun ButtonRow(
    account: AccountUiEntity?,
    onAccountClick: () -> Unit,
    stringId: Int
) {
    // The test id and icon follow the same non-guest test as the caller's stringId. A guest
    // account gets the sign-in id and icon M, just as a null account does.
    CustomButton(
        testId = if (account != null && !account.isEmailInvalid) "id_drawer_header_logout" else "id_drawer_header_signin",
        text = stringResource(stringId),
        modifier = Modifier
            .padding(top = labelSpacing)
            .fillMaxWidth(),
        colorStyle = ColorStyle.Stroke,
        startIconRes = if (account != null && !account.isEmailInvalid) {
            R.drawable.v
        } else {
            R.drawable.M
        },
        onClick = onAccountClick,
    )

}

@Composable
private fun drawMenuItem(
    config: DrawerItem,
    onRoute: (String) -> Unit,
    onRate: () -> Unit,
    onShare: () -> Unit,
    onSubscribe: () -> Unit,
    onSendLogs: () -> Unit,
) {
    // A null title and an empty title both become null, so either one falls back to the titleRes
    // string. A title of "" shows titleRes, and any non-empty title is shown as given.
    val defaultText = config.title?.run {
        this.ifEmpty { null }
    }

    CustomMenuButton(
        modifier = Modifier.withTestTag(config.id),
        text = defaultText ?: stringResource(config.titleRes),
        leadingIcon = CustomMenuButtonIcon(config.iconRes),
        trailingIcon = CustomMenuButtonIcon(
            value = R.drawable.l,
            colorRes = R.color.r
        ),
        onClick = {
            when (config) {
                is DrawerItem.Settings -> onRoute(config.route)
                is DrawerItem.About -> onRoute(config.route)
                DrawerItem.Share -> onShare()
                is DrawerItem.Subscription -> onSubscribe()
                is DrawerItem.Faq -> onRoute(config.route)
                is DrawerItem.Rate -> onRate()
                is DrawerItem.SendLog -> onSendLogs()
            }
        },
        startPadding = contentPadding,
        endPadding = contentPadding,
        topPadding = contentPadding,
        bottomPadding = contentPadding
    )

}

/*
 * Draws the home screen from state holders and callbacks passed in by the caller: an optional
 * upgrade banner, an optional looping animation, a connection status block and a bottom panel with
 * the server selector and action buttons. Each incoming State is read once at the top and
 * snapshotted with remember, so every derived value (button text, colours, spacings, text styles)
 * is recomputed only when its key changes. Layout sizes branch on a content-size type that is
 * computed from the available height. The server row and the non-compact timer fade in through a
 * private boolean flag that is set from an effect rather than during composition. The flag is read
 * and written only through getFlag and setFlag.
 */
package app.home.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieClipSpec
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.vpnplanet.free.uikit.R
import kotlinx.collections.immutable.ImmutableList
import app.welvalin.TimerComponent
import app.event.ConnectionState
import app.event.ProtocolItem
import app.event.ServerSheetItem
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton
import app.uikit.inputcontrols.ServerEndIconState
import app.uikit.inputcontrols.TestIdPack
import app.uikit.inputcontrols.CustomServersDropDown as serversDropDown
import app.theme.AppTypography
import app.theme.Dimens
import ui.utils.WindowType
import ui.utils.gradientBackground
import ui.utils.isHeightCompact
import ui.utils.isWidthCompact
import ui.utils.rememberContentSize
import app.uikit.testing.testTag as testTagOf

/**
 * Takes state as State holders rather than plain values, so reading .value inside the body
 * subscribes this composable to each holder and recomposes it when the value changes. The
 * callbacks are not called here except through clicks. They are handed on to child components.
 */
@Composable
fun HomeContent(
    selectedServer: State<ServerSheetItem?>,
    connectionState: State<ConnectionState>,
    isPremium: State<Boolean>,
    protocol: State<String>,
    onSelectServerClick: () -> Unit,
    connectionClick: () -> Unit,
    allowChangeIp: State<Boolean>,
    changeIp: () -> Unit,
    removeAds: () -> Unit,
    finish: () -> Unit,
    startTimer: () -> Unit,
    thresholdReached: State<Boolean>,
    formattedTime: State<String>,
    connectionAvailableDuration: State<Long>,
    enabled: Boolean,
    onProtocolSelected: (ProtocolItem) -> Unit,
    protocols: ImmutableList<ProtocolItem>,
    city: State<String>,
) {
    // BoxWithConstraints exposes the incoming maximum height, which is the only measurement used
    // to choose between the compact and regular layouts.
    BoxWithConstraints {
        val availableHeight = maxHeight
        // Premium layouts need more vertical room because they add the animation and the change-IP
        // button. The threshold is 543dp for premium and 380dp otherwise.
        val requiredHeight = if (isPremium.value) 543.dp else 380.dp
        // The threshold follows isPremium.value directly, not premiumState. The available height
        // and this threshold go to rememberContentSize, and every isHeightCompact and
        // isWidthCompact check below reads the result.
        val type = rememberContentSize(heightSize = availableHeight, thresholdDp = requiredHeight)
        // Each remember keyed on a State's current value simply mirrors that value. The read still
        // subscribes to the State, and the key makes the cached copy update as soon as the value
        // changes.
        val server = remember(selectedServer.value) { selectedServer.value }
        val currentState = remember(connectionState.value) { connectionState.value }
        val premiumState = remember(isPremium.value) { isPremium.value }
        val allowChange = remember(allowChangeIp.value) { allowChangeIp.value }
        val cityName = remember(city.value) { city.value }
        // The city subtitle appears under the server name only while Connected. In every other
        // state it is an empty string.
        val subtitleCity = remember(currentState, cityName) {
            if (currentState == ConnectionState.Connected) cityName else ""
        }

        // The four spacing values below differ only by whether the height is compact, and are
        // remembered per type so they are not re-chosen on every recomposition.
        val buttonTopSpacing = remember(type) {
            if (type.isHeightCompact()) {
                Dimens.tallTopSpacing
            } else {
                Dimens.shortTopSpacing
            }
        }
        val serverRowTopSpacing = remember(type) {
            if (type.isHeightCompact()) {
                Dimens.tallTopSpacing
            } else {
                Dimens.shortTopSpacingAlt
            }
        }
        val verticalSpacing = remember(type) {
            if (type.isHeightCompact()) {
                Dimens.largeSpacing
            } else {
                Dimens.mediumSpacing
            }
        }
        val bottomSpacing = remember(type) {
            if (type.isHeightCompact()) {
                Dimens.largeSpacing
            } else {
                Dimens.smallSpacingAlt
            }
        }
        // String resources are resolved in composition because stringResource is composable. The
        // remember block below only picks among the already-resolved strings.
        val defaultServerText = stringResource(id = R.string.y1)
        val connectingText = stringResource(R.string.z1)
        val connectedText = stringResource(R.string.A1)
        val disconnectingText = stringResource(R.string.B1)
        // DisconnectedChangeServer shares the connecting label with Connecting, so a server switch
        // reads as a reconnect. Disconnected falls through to the default label.
        val buttonText = remember(currentState) {
            when (currentState) {
                ConnectionState.DisconnectedChangeServer,
                ConnectionState.Connecting -> connectingText
                ConnectionState.Connected -> connectedText
                ConnectionState.Disconnecting -> disconnectingText
                else -> defaultServerText
            }
        }
        // The connect button is disabled only during Disconnecting. In Connecting it stays
        // enabled, so connectionClick can be fired again mid-connection.
        val isButtonEnabled = remember(currentState) { currentState != ConnectionState.Disconnecting }
        // Transitional states share the Grey style, Connected gets Red, and both
        // disconnected states get Green.
        val buttonColorStyle = remember(currentState) {
            // Disconnecting is not listed, so it falls into the else branch and gets Green, the
            // same as Disconnected.
            when (currentState) {
                ConnectionState.DisconnectedChangeServer -> ColorStyle.Grey
                ConnectionState.Connecting -> ColorStyle.Grey
                ConnectionState.Connected -> ColorStyle.Red
                else -> ColorStyle.Green
            }
        }
        // Server selection and protocol switching are only allowed in stable states
        val isSelectionEnabled = remember(currentState) {
            // This when has no else branch, so it covers every ConnectionState case. A new state
            // added to the type must be placed in one group here.
            when (currentState) {
                ConnectionState.DisconnectedChangeServer,
                ConnectionState.Connecting,
                ConnectionState.Disconnecting -> false
                ConnectionState.Disconnected,
                ConnectionState.Connected -> true
            }
        }
        // The flag starts false and is flipped only after composition by the effect. The
        // AnimatedVisibility blocks that read it therefore go from hidden to visible and play
        // their enter animation, instead of appearing already visible.
        val showServer = remember { mutableStateOf(false) }
        // Re-runs whenever the snapshotted server changes. A null server hides the server row and
        // the non-compact timer, and any non-null server shows them.
        LaunchedEffect(server) {
            setFlag(showServer, server != null)
        }
        // Three cases: neither dimension compact uses the 24 semi-bold style. Otherwise a width
        // whose widthInfo equals WindowType.Compact uses the compact title style, and anything
        // else uses the regular title style.
        val bannerTextStyle = remember(type) {
            if (!type.isHeightCompact() && !type.isWidthCompact()) {
                AppTypography.semiBoldStyle24
            } else if (type.widthInfo == WindowType.Compact) {
                AppTypography.compactTitleStyle
            } else {
                AppTypography.regularTitleStyle
            }
        }
        // The banner's end icon and leading icon both shrink whenever either dimension is compact.
        val bannerEndIconSize = remember(type) {
            if (!type.isHeightCompact() && !type.isWidthCompact()) {
                Dimens.smallSpacing
            } else {
                Dimens.extraSmallSpacing
            }
        }
        val bannerIconSize = remember(type) {
            if (!type.isHeightCompact() && !type.isWidthCompact()) {
                Dimens.mediumSpacingAlt
            } else {
                Dimens.extraSmallSpacingAlt
            }
        }
        // The decorative background is only drawn on screens at least 345dp wide
        val isWideScreen = LocalConfiguration.current.screenWidthDp >= 345

        // The decorative image is drawn first in the outer box, so the Column composed after it
        // paints on top of it. It is shown only for non-premium users on a non-compact height and
        // a wide enough screen.
        if (!premiumState && !type.isHeightCompact() && isWideScreen) {
            // The box is iconSize square at the top-end corner and clips its content. The image
            // inside is shifted by offsetSpacing and 5dp upward, so any part pushed past the box
            // edge is cut off rather than drawn outside it.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .size(Dimens.iconSize)
                    .clipToBounds(),
            ) {
                Image(
                    painterResource(id = R.drawable.u),
                    contentDescription = null,
                    modifier = Modifier
                        .size(Dimens.iconSize)
                        .alpha(0.2f)
                        .offset(
                            Dimens.offsetSpacing,
                            (-5).dp,
                        )
                        .testTag("id_home_view_bottom_background"),
                    colorFilter = ColorFilter.tint(colorResource(R.color.u)),
                )
            }
        }

        // The Column fills the whole box. Its two weighted Spacers split the leftover height
        // equally, which keeps the status block midway between the top content and the bottom
        // panel.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
        ) {
            // The upgrade banner exists only for non-premium users. The whole row is clickable and
            // calls removeAds.
            if (!premiumState) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .gradientBackground(
                            listOf(
                                colorResource(R.color.c),
                                colorResource(R.color.c),
                                colorResource(R.color.c),
                                colorResource(R.color.e),
                            ),
                            angle = 65f,
                        )
                        .clickable {
                            removeAds()
                        }
                        .testTagOf("id_button_get_premium"),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon and title sit in an inner Row so that SpaceBetween on the outer row
                    // pushes the trailing image to the far end.
                    Row(
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.padding(
                            start = Dimens.smallSpacing,
                            top = verticalSpacing,
                            bottom = verticalSpacing,
                        ),
                    ) {
                        Image(
                            painterResource(id = R.drawable.H),
                            contentDescription = null,
                            modifier = Modifier.size(bannerIconSize),
                        )
                        // The title is limited to one line with an ellipsis, so a long translation
                        // cannot push the trailing image off the row.
                        Text(
                            text = stringResource(R.string.q),
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .padding(start = Dimens.largeSpacing),
                            color = colorResource(R.color.w),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = bannerTextStyle,
                        )
                    }
                    Image(
                        painterResource(id = R.drawable.d),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(end = Dimens.smallSpacing)
                            .size(bannerEndIconSize),
                        contentScale = ContentScale.Fit,
                    )
                }
            }

            // First of two equal-weight spacers; see the matching one after the status block.
            Spacer(modifier = Modifier.weight(1f))
            if (premiumState) {
                // The screen width comes from the configuration, not from the BoxWithConstraints
                // limits. Below 564dp the animation is 231dp tall, otherwise 281dp.
                val screenWidth = LocalConfiguration.current.screenWidthDp.dp
                // This block is keyed on type, so a width change that leaves type the same keeps
                // the earlier height.
                val lottieHeight = remember(type) {
                    if (screenWidth < 564.dp) 231.dp else 281.dp
                }
                val composition by rememberLottieComposition(
                    LottieCompositionSpec.RawRes(
                        R.raw.a,
                    ),
                )
                // Connecting plays frames 0 to 83 and Connected plays frames 106 to 192. Every
                // other state clips to Frame(0, 0), which holds the animation on its first frame.
                val clipSpec = remember(currentState) {
                    when (currentState) {
                        ConnectionState.Connecting -> LottieClipSpec.Frame(0, 83)
                        ConnectionState.Connected -> LottieClipSpec.Frame(106, 192)
                        else -> LottieClipSpec.Frame(0, 0)
                    }
                }
                // Loop the animation while connecting or connected, otherwise play once
                val iterations = remember(currentState) {
                    when (currentState) {
                        ConnectionState.Connecting,
                        ConnectionState.Connected -> Int.MAX_VALUE
                        else -> 1
                    }
                }
                // The clip and the iteration count are both keyed on currentState. A state change
                // restarts playback within the new frame range.
                val lottieAnimState by animateLottieCompositionAsState(
                    composition = composition,
                    clipSpec = clipSpec,
                    iterations = iterations,
                )
                // Progress is passed as a lambda, so the per-frame progress value is read when
                // drawing and does not recompose HomeContent on every animation frame.
                LottieAnimation(
                    composition = composition,
                    progress = { lottieAnimState },
                    modifier = Modifier
                        .testTagOf("id_premium_benefits_sheet_logo_img")
                        .padding(horizontal = Dimens.logoHorizontalSpacing)
                        .fillMaxWidth()
                        .height(lottieHeight),
                )
            }

            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.CenterStart,
            ) {
                // On compact heights the timer and status share one row. On regular heights they
                // stack in a column, and the timer animates in with the server flag.
                if (type.isHeightCompact()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (!premiumState) {
                            // In the compact row the timer is not wrapped in AnimatedVisibility,
                            // so for non-premium users it shows even before a server is known. In
                            // both layouts the timer is enabled only while Connected.
                            TimerComponent(
                                startTimer = startTimer,
                                finish = finish,
                                thresholdReached = thresholdReached,
                                formattedTime = formattedTime,
                                connectionAvailableDuration = connectionAvailableDuration,
                                contentSize = type,
                                enabled = currentState == ConnectionState.Connected,
                            )
                        }
                        // Inside this branch type.isHeightCompact() is always true, so endAligned
                        // is true here. In the column branch below it is always false.
                        ConnectionStatus(
                            connectionState = currentState,
                            centered = premiumState,
                            endAligned = type.isHeightCompact(),
                        )
                    }
                } else {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        ConnectionStatus(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    start = Dimens.smallSpacing,
                                    top = Dimens.mediumSpacingAlt,
                                ),
                            connectionState = currentState,
                            centered = premiumState,
                            endAligned = type.isHeightCompact(),
                        )
                        if (!premiumState) {
                            // The timer enters with a fade and a slide up from half its own
                            // height, for example from 40px below when it is 80px tall.
                            AnimatedVisibility(
                                visible = getFlag(showServer),
                                enter = fadeIn() + slideInVertically(initialOffsetY = { it / 2 }),
                            ) {
                                TimerComponent(
                                    startTimer = startTimer,
                                    finish = finish,
                                    thresholdReached = thresholdReached,
                                    formattedTime = formattedTime,
                                    connectionAvailableDuration = connectionAvailableDuration,
                                    contentSize = type,
                                    enabled = currentState == ConnectionState.Connected,
                                )
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.weight(1f))
            // Visibility is fixed at true, so the bottom panel is always present. The enter
            // transition is only the one declared here.
            AnimatedVisibility(
                visible = true,
                modifier = Modifier,
                enter = fadeIn() + slideInVertically(initialOffsetY = { it / 2 }),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.o)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Spacer(modifier = Modifier.height(serverRowTopSpacing))
                    // The server row follows the same delayed flag as the timer, so it fades in
                    // after the first composition that has a server.
                    AnimatedVisibility(
                        visible = getFlag(showServer),
                        enter = fadeIn(),
                    ) {
                        val selectModifier = Modifier
                            .testTagOf("id_button_select_server")
                            .background(colorResource(R.color.o))
                            .clickable(enabled = isSelectionEnabled) {
                                onSelectServerClick()
                            }
                        val titleTestId = TestIdPack(
                            flagId = "id_home_view_flag",
                            titleId = "id_home_view_info_label",
                            descriptionId = "id_home_view_city"
                        )
                        // The flag can still be true for a moment after the server becomes null,
                        // until the effect runs, and the content may also recompose during the
                        // exit animation. This early return keeps the row empty then and
                        // guarantees the non-null assertion below holds.
                        if (server == null) return@AnimatedVisibility
                        // A server whose id is 0 shows a fixed resource string instead of its own
                        // text.
                        val title = if (server != null && server.id == 0) {
                            stringResource(R.string.H1)
                        } else {
                            server!!.text
                        }
                        val flagResName = server.flagResName
                        val hasAds = server.hasAds
                        val iconTestId = "id_home_view_icon_dropdown"
                        val tint = R.color.r
                        val iconRes = R.drawable.l
                        // When selection is not allowed the end icon gets no click handler. The
                        // row's own clickable is disabled by the same isSelectionEnabled flag.
                        val clickAction: (() -> Unit)? = if (isSelectionEnabled) onSelectServerClick else null
                        // Feeds the dropdown's enabled from the server's hasAds, its checked from
                        // the caller's enabled parameter, and shows the flag only in the stable
                        // states where selection is allowed.
                        serversDropDown(
                            modifier = selectModifier,
                            testIds = titleTestId,
                            text = title,
                            description = subtitleCity,
                            flagResName = flagResName,
                            enabled = hasAds,
                            endIcon = ServerEndIconState(
                                testId = iconTestId,
                                resource = iconRes,
                                colorRes = tint,
                                onClick = clickAction
                            ),
                            showFlag = isSelectionEnabled,
                            checked = enabled,
                            compact = type.isHeightCompact(),
                            style = AppTypography.semiBoldStyle24,
                        )
                    }
                    // The gap above the main button comes from buttonTopSpacing, which follows the
                    // height-compact check.
                    Spacer(modifier = Modifier.height(buttonTopSpacing))

                    // The test id is built from the visible label and lowercased, so a label such
                    // as "Stop" gives "id_button_stop". Spaces in the label stay in the id.
                    CustomButton(
                        testId = "id_button_$buttonText".lowercase(),
                        text = buttonText,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Dimens.smallSpacing),
                        colorStyle = buttonColorStyle,
                        buttonSize = if (!enabled && !type.isHeightCompact()) {
                            ButtonSize.LARGE
                        } else {
                            ButtonSize.SMALL
                        },
                        enabled = isButtonEnabled,
                        onClick = connectionClick,
                    )
                    // The change-IP block exists only for premium users. Within it, allowChange
                    // controls visibility, with expand and fade on enter and shrink and fade on
                    // exit.
                    if (premiumState) {
                        AnimatedVisibility(
                            visible = allowChange,
                            modifier = Modifier.fillMaxWidth(),
                            enter = fadeIn() + expandIn(),
                            exit = shrinkOut() + fadeOut(),
                        ) {
                            Column(
                                modifier = Modifier,
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // Uses the Stroke style to set it apart from the main button. Its
                                // size follows the same enabled and height rule as the main
                                // button.
                                CustomButton(
                                    testId = "id_button_change_server",
                                    text = stringResource(R.string.x1),
                                    modifier = Modifier
                                        .padding(
                                            horizontal = Dimens.smallSpacing,
                                            vertical = bottomSpacing,
                                        )
                                        .fillMaxWidth(),
                                    colorStyle = ColorStyle.Stroke,
                                    buttonSize = if (!enabled && !type.isHeightCompact()) {
                                        ButtonSize.LARGE
                                    } else {
                                        ButtonSize.SMALL
                                    },
                                    onClick = changeIp,
                                )
                                HorizontalDivider(
                                    modifier = Modifier
                                        .fillMaxWidth(),
                                    color = colorResource(R.color.w),
                                )
                            }
                        }
                    }
                    // The protocol picker appears only when there is a choice, meaning two or more
                    // protocols. It is disabled by the same stable-state rule as server selection.
                    if (protocols.size > 1) {
                        Protocols(
                            modifier = Modifier.padding(
                                horizontal = Dimens.smallSpacing,
                                vertical = verticalSpacing,
                            ),
                            protocols = protocols,
                            onProtocolClicked = onProtocolSelected,
                            enabled = isSelectionEnabled,
                        )

                        // With two or more protocols, only premium users get a bottom spacer after
                        // the picker. With zero or one protocol, every user gets one.
                        if (premiumState) {
                            Spacer(modifier = Modifier.height(bottomSpacing))
                        }
                    } else {
                        Spacer(modifier = Modifier.height(bottomSpacing))
                    }
                }
            }
        }
    }
}

/**
 * Reads the flag's value. Because the read happens during composition, the calling
 * AnimatedVisibility recomposes when the flag changes.
 */
private fun getFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Writes the flag. It is called only from the LaunchedEffect, so the change lands after
 * composition and triggers the enter animations.
 */
private fun setFlag(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

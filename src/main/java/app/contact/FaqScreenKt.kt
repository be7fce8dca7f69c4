/*
 * Renders the FAQ and contact screen from a ContactState and reports each user action upward as a
 * Popup event. FaqScreen gets a ContactViewModel through Koin and hands its UI state and event
 * handler to FaqBottomSheet. FaqBottomSheet shows a success sheet and turns each FaqContent
 * callback into one Popup. FaqContent lays out an expandable question list, a help section with
 * social buttons, and a name, email and message form; its only local state is per-item expansion
 * and message-field focus. AnswerText makes links and email addresses in an answer tappable, using
 * MatchStartComparator to order the matches.
 */
package app.contact

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.vpnplanet.free.uikit.R
import app.navigation2.composeBaseScreen
import kotlinx.collections.immutable.ImmutableList
import app.theme.AppTypography.bodyStyle
import app.theme.Dimens.bottomSpacing
import app.theme.AppTypography.cardTitleStyle
import app.theme.AppTypography.hintStyle
import app.theme.Dimens.iconSize
import app.theme.Dimens.itemSpacing
import app.theme.Dimens.keyboardSpacing
import app.theme.Dimens.screenPadding
import app.theme.Dimens.sectionSpacing
import app.theme.AppTypography.sectionTitleStyle
import app.theme.Dimens.textSpacing
import app.welvalin.MessageBoxButton
import app.welvalin.MessageBoxSheet
import org.koin.androidx.compose.koinViewModel
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton
import app.uikit.inputcontrols.CustomMenuButtonBasic
import app.uikit.inputcontrols.CustomTextField
import app.uikit.inputcontrols.FieldStatus
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.uikit.scroll.Scrollbar as ScrollbarComposable
import androidx.compose.foundation.rememberScrollState as scrollState
import androidx.compose.foundation.verticalScroll
import app.uikit.testing.testTag

@Composable
fun FaqScreen(navController: NavHostController, isTablet: Boolean = false) {
    val viewModel = koinViewModel<ContactViewModel>()
    // Only state.uiState reaches the UI. The event handler is passed down unchanged, so every
    // action in the tree ends up as a Popup sent through it.
    composeBaseScreen(navController, viewModel) { state, eventHandler ->
        FaqBottomSheet(isTablet, state.uiState, eventHandler)
    }
}

@Composable
private fun FaqBottomSheet(isTablet: Boolean, state: ContactState, onEvent: (Popup) -> Unit) {
    // The sheet is drawn alongside the content rather than replacing it. Both its button and its
    // close action send ResetSheet, so it stays shown until the state turns
    // successSendSheetVisibility off.
    MessageBoxSheet(
        show = state.successSendSheetVisibility,
        title = stringResource(R.string.D2),
        description = stringResource(R.string.C2),
        firstButton = MessageBoxButton(
            testId = "id_faq_bottom_sheet_button_got_it",
            titleRes = R.string.w2,
            action = { onEvent(Popup.ResetSheet) }
        ),
        onClose = { onEvent(Popup.ResetSheet) }
    )
    // Centres FaqContent horizontally. On a tablet the content has a fixed width that can be
    // narrower than the screen; on a phone it fills the Box, so centring has no visible effect.
    Box(
        modifier = Modifier
            .background(colorResource(R.color.w))
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // Every callback only wraps its argument in a Popup. This composable keeps no state
        // of its own.
        FaqContent(
            questions = state.questions,
            socialNetworks = state.availableSocialNetworks,
            name = state.name,
            highlightEmail = state.highlightInputFieldEmail,
            email = state.email,
            highlightMessage = state.highlightInputFieldMessage,
            message = state.message,
            onBackClick = { onEvent(Popup.Back) },
            onItemLinkClick = { url -> onEvent(Popup.OpenUrl(url)) },
            onAllInstructionsClick = { onEvent(Popup.ViewFaq) },
            onNameChanged = { name -> onEvent(Popup.NameChanged(name)) },
            onEmailChanged = { email -> onEvent(Popup.EmailChanged(email)) },
            onMessageChanged = { message -> onEvent(Popup.MessageChanged(message)) },
            onSendClick = { onEvent(Popup.Submit) },
            onSupportEmailClick = { onEvent(Popup.SendMail(it)) },
            onSocialLinkClick = { url -> onEvent(Popup.OpenLink(url)) },
            isTablet = isTablet
        )
    }
}

/**
 * Apart from two pieces of remembered UI state, question expansion and message-field focus, every
 * value arrives as a parameter and every interaction leaves through a callback.
 */
@Composable
private fun FaqContent(
    questions: ImmutableList<FaqItem>,
    socialNetworks: ImmutableList<SocialNetwork>,
    name: String,
    highlightEmail: Boolean,
    email: String,
    highlightMessage: Boolean,
    message: String,
    onBackClick: () -> Unit,
    onItemLinkClick: (String) -> Unit,
    onAllInstructionsClick: () -> Unit,
    onNameChanged: (String) -> Unit,
    onEmailChanged: (String) -> Unit,
    onMessageChanged: (String) -> Unit,
    onSendClick: () -> Unit,
    onSupportEmailClick: (String) -> Unit,
    onSocialLinkClick: (String) -> Unit,
    isTablet: Boolean,
) {
    val cfg = LocalConfiguration.current
    // On a tablet the width follows the screen height: a screen 1200 dp high gives a 1200 / 1.5 =
    // 800 dp wide column.
    val width = if (isTablet) {
        Modifier.width((cfg.screenHeightDp / 1.5).dp)
    } else {
        Modifier.fillMaxSize()
    }
    // The background is applied before the system-bar inset padding, so the colour fills behind
    // the status and navigation bars while the toolbar and form sit inside them.
    Column(
        modifier = width
            .background(colorResource(R.color.w))
            .windowInsetsPadding(WindowInsets.systemBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        NavigationBar(
            style = NavigationLabel.WithTitleRes("id_faq_toolbar_title", R.string.k1),
            leadingIcon = NavigationIcon("id_faq_toolbar_back", R.drawable.k, R.color.r) { onBackClick() },
            backgroundColorRes = R.color.w
        )
        // One scroll state is shared by the scrolling column and the scrollbar overlay below, so
        // the scrollbar follows the column's offset.
        val scrollState = scrollState()
        // Tracks whether the message field is focused
        var messageFieldFocused: Boolean by remember { mutableStateOf(false) }
        // weight(1f) gives this Box all the height left under the toolbar. imePadding shrinks it
        // by the keyboard's height, so the scrollable form ends above an open keyboard.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .imePadding()
        ) {
            // Padding comes before verticalScroll, so the horizontal inset stays fixed while the
            // content scrolls inside it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .animateContentSize()
                    .padding(horizontal = screenPadding)
                    .verticalScroll(scrollState)
                    .testTag("id_faq_scroll")
            ) {
                Spacer(Modifier.height(sectionSpacing))
                // Everything after the first spacer is built only when at least one question
                // exists, including the help buttons and the contact form. With an empty list, the
                // scroll area holds just that spacer.
                if (questions.isNotEmpty()) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(sectionSpacing))
                            .background(colorResource(R.color.o))
                    ) {
                        // Expansion state is remembered by loop position without a key, so it
                        // belongs to an index rather than to a FaqItem. If the list order changes,
                        // open answers stay at the same positions.
                        questions.forEach { item ->
                            var expanded: Boolean by remember { mutableStateOf<Boolean>(false) }
                            // When the item opens, the chevron turns from 0 to -180 degrees over
                            // 300 ms at a constant rate. It turns back the same way when the item
                            // closes.
                            val rotation: State<Float> =
                                animateFloatAsState(
                                    targetValue = if (expanded) -180f else 0f,
                                    animationSpec = tween(
                                        durationMillis = 300,
                                        easing = LinearEasing
                                    ),
                                    label = ""
                                )
                            Column(modifier = Modifier.testTag("id_faq_item_layout").animateContentSize()) {
                                CustomMenuButtonBasic(
                                    modifier = Modifier.testTag("id_faq_item_title"),
                                    text = stringResource(item.questionRes),
                                    endIcon = {
                                        Icon(
                                            painter = painterResource(R.drawable.j),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .size(iconSize)
                                                .rotate(rotation.value),
                                            tint = colorResource(R.color.n)
                                        )
                                    },
                                    onClick = { expanded = !expanded },
                                )
                                // The answer is composed only while the item is expanded or still
                                // fading out, so its links exist and are tappable only for open
                                // items.
                                AnimatedVisibility(
                                    visible = expanded,
                                    enter = fadeIn(tween(100)),
                                    exit = fadeOut(tween(100))
                                ) {
                                    AnswerText(item, onItemLinkClick, onSupportEmailClick)
                                }
                            }
                            // A divider in the screen background colour follows every item,
                            // including the last, which makes the items look separated by gaps.
                            HorizontalDivider(
                                modifier = Modifier.fillMaxWidth(),
                                color = colorResource(R.color.w)
                            )
                        }
                    }
                    Column(
                        modifier = Modifier.padding(vertical = sectionSpacing),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(R.string.a1),
                            modifier = Modifier.testTag("id_faq_need_more_info"),
                            color = colorResource(R.color.n),
                            style = sectionTitleStyle
                        )
                        Spacer(Modifier.height(itemSpacing))
                        CustomButton(
                            testId = "id_faq_all_instructions_button",
                            text = stringResource(R.string.j1),
                            modifier = Modifier.fillMaxWidth(),
                            colorStyle = ColorStyle.Green,
                            onClick = onAllInstructionsClick
                        )
                        Spacer(Modifier.height(sectionSpacing))
                        // The buttons always appear in the order YouTube, Facebook, Telegram,
                        // whatever the order of socialNetworks. Each takes weight(1f), so with two
                        // present, each gets half of the row width left after one itemSpacing gap.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                            verticalAlignment = Alignment.Top
                        ) {
                            // firstOrNull keeps only the first network of each type. Duplicates
                            // are ignored, and a missing type leaves its button out.
                            socialNetworks.firstOrNull { it is SocialNetwork.YouTube }?.let { network ->
                                SocialButton(
                                    "id_faq_youtube_button",
                                    network,
                                    R.drawable.W,
                                    ColorStyle.Social,
                                    R.string.l,
                                    onSocialLinkClick,
                                )
                            }
                            socialNetworks.firstOrNull { it is SocialNetwork.Facebook }?.let { network ->
                                SocialButton(
                                    "id_faq_facebook_button",
                                    network,
                                    R.drawable.q,
                                    ColorStyle.Social,
                                    R.string.g,
                                    onSocialLinkClick,
                                )
                            }
                            socialNetworks.firstOrNull { it is SocialNetwork.Telegram }?.let { network ->
                                SocialButton(
                                    "id_faq_telegram_button",
                                    network,
                                    R.drawable.S,
                                    ColorStyle.Social,
                                    R.string.i,
                                    onSocialLinkClick,
                                )
                            }
                        }
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(sectionSpacing))
                            .background(colorResource(R.color.o))
                            .padding(horizontal = screenPadding),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(Modifier.height(sectionSpacing))
                        Text(
                            text = stringResource(R.string.G0),
                            modifier = Modifier.testTag("id_faq_still_have_questions"),
                            color = colorResource(R.color.n),
                            style = cardTitleStyle
                        )
                        Spacer(Modifier.height(textSpacing))
                        Text(
                            text = stringResource(R.string.p1),
                            modifier = Modifier.testTag("id_faq_email_us_hint"),
                            color = colorResource(R.color.p),
                            style = hintStyle
                        )
                        Spacer(Modifier.height(itemSpacing))
                        CustomTextField(
                            modifier = Modifier.testTag(tag = "id_faq_name_et"),
                            value = name,
                            hint = stringResource(R.string.a4),
                            singleLine = true,
                            onValueChange = onNameChanged,
                            indicatorColor = colorResource(R.color.u),
                        )
                        Spacer(Modifier.height(sectionSpacing))
                        // The error status comes only from highlightEmail in the state; no email
                        // validation happens here.
                        CustomTextField(
                            modifier = Modifier.testTag(tag = "id_faq_email_et"),
                            value = email,
                            hint = stringResource(R.string.q1),
                            singleLine = true,
                            onValueChange = onEmailChanged,
                            status = if (highlightEmail) FieldStatus.Error(0) else FieldStatus.Idle,
                            indicatorColor = colorResource(R.color.u),
                        )
                        Spacer(Modifier.height(sectionSpacing))
                        // The focus listener feeds messageFieldFocused, which controls the extra
                        // tablet spacing further down. minLines keeps the field at least three
                        // lines tall even when it is empty.
                        CustomTextField(
                            modifier = Modifier
                                .onFocusChanged { focusState ->
                                    messageFieldFocused = focusState.isFocused
                                }
                                .testTag(tag = "id_faq_message_et"),
                            value = message,
                            hint = stringResource(R.string.P0),
                            minLines = 3,
                            onValueChange = onMessageChanged,
                            status = if (highlightMessage) FieldStatus.Error(0) else FieldStatus.Idle,
                            indicatorColor = colorResource(R.color.u),
                        )
                        Spacer(Modifier.height(sectionSpacing))
                        // Recomputed only when one of the three values changes. isNotBlank treats
                        // whitespace-only text as empty, so a message of three spaces keeps the
                        // send button disabled.
                        val sendEnabled = remember(name, email, message) {
                            name.isNotBlank() && email.isNotBlank() && message.isNotBlank()
                        }
                        CustomButton(
                            testId = "id_faq_send_button",
                            text = stringResource(R.string.I2),
                            modifier = Modifier.fillMaxWidth(),
                            enabled = sendEnabled,
                            onClick = onSendClick
                        )
                        Spacer(Modifier.height(bottomSpacing))
                        // On tablets, keyboardSpacing lets the content scroll further down while
                        // the message field has focus.
                        if (messageFieldFocused && isTablet) {
                            Spacer(Modifier.height(keyboardSpacing))
                        }
                    }
                    Spacer(Modifier.height(bottomSpacing))
                }
            }
            // Drawn over the scrolling column, centred vertically at its right edge.
            ScrollbarComposable(
                state = scrollState,
                modifier = Modifier.align(Alignment.CenterEnd),
            )
        }
    }
}

/**
 * The URL is read from the network's string resource during composition, so a click hands onClick
 * a plain string, which becomes Popup.OpenLink. The RowScope receiver is what makes weight(1f)
 * available here.
 */
@Composable
private fun RowScope.SocialButton(
    tag: String,
    network: SocialNetwork,
    icon: Int,
    style: ColorStyle,
    label: Int,
    onClick: (String) -> Unit
) {
    val url = stringResource(network.urlRes)
    CustomButton(
        testId = tag,
        text = stringResource(label),
        modifier = Modifier.weight(1f),
        colorStyle = style,
        startIconRes = icon,
        onClick = { onClick(url) }
    )
}

/**
 * Builds an annotated copy of the answer in which URLs and email addresses are coloured,
 * underlined and tagged "URL" or "EMAIL", then routes taps on them. The regexes and the annotated
 * string are rebuilt on every recomposition of this composable.
 */
@Composable
private fun AnswerText(item: FaqItem, onClick: (String) -> Unit, onSupportEmailClick: (String) -> Unit)
{
    val text: String = stringResource(item.answerRes)
    // Only http or https addresses are matched, so a host name written without a scheme stays
    // plain text.
    val urlRegex =
        "https?:\\/\\/(www\\.)?[-a-zA-Z0-9@:%._\\+~#=]{1,256}\\.[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_\\+.~#?&//=]*)".toRegex()
    // Only lower-case letters are accepted in the domain parts after the @.
    val emailRegex = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+".toRegex()
    val urlMatches = urlRegex.findAll(text).toList()
    val emailMatches = emailRegex.findAll(text).toList()
    // Sorting is by start index only. sortedWith is stable, so when a URL and an email start at
    // the same index, the URL (listed first) is kept and the email is skipped below.
    val allMatches = (urlMatches + emailMatches).sortedWith(MatchStartComparator())
    val annotatedText = buildAnnotatedString {
        var endOfLastMatch = 0
        allMatches.forEach { matchResult ->
            if (matchResult.range.first < endOfLastMatch) return@forEach
            val matchStart = matchResult.range.first
            val matchEnd = matchResult.range.last + 1
            val matchText = matchResult.value
            val nonLinkText = text.substring(endOfLastMatch, matchStart)
            append(nonLinkText)
            // Each regex is run again on the matched text to pick the tag, URL first, so a match
            // that both regexes accept in full is tagged "URL".
            when {
                urlRegex.matches(matchText) -> pushStringAnnotation("URL", matchText)
                emailRegex.matches(matchText) -> pushStringAnnotation("EMAIL", matchText)
            }
            // The link takes bodyStyle's span settings, with its colour overridden and an
            // underline added. The style is nested inside the annotation, so style and tag cover
            // the same characters.
            withStyle(
                style = bodyStyle.toSpanStyle().copy(
                    color = colorResource(R.color.f),
                    textDecoration = TextDecoration.Underline
                )
            ) {
                append(matchText)
            }
            // Closes the annotation pushed above; withStyle has already closed its own style.
            pop()
            endOfLastMatch = matchEnd
        }
        // Appends whatever follows the last link (in the example above, " and"). With no matches
        // at all, this appends the whole answer.
        if (endOfLastMatch < text.length) {
            val lastPart = text.substring(endOfLastMatch)
            append(lastPart)
        }
    }
    ClickableText(
        text = annotatedText,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("id_faq_item_answer")
            .padding(start = screenPadding, end = screenPadding, bottom = screenPadding),
        style = bodyStyle.copy(color = colorResource(R.color.p)),
        onClick = { offset ->
            annotatedText.getStringAnnotations(offset, offset).firstOrNull()?.let { span ->
                when (span.tag) {
                    "URL" -> {
                        // URL taps go to onItemLinkClick, which FaqBottomSheet sends as
                        // Popup.OpenUrl, not the Popup.OpenLink used by the social buttons.
                        onClick(span.item)
                    }
                    "EMAIL" -> {
                        // Email taps become Popup.SendMail. Taps on plain text find no annotation
                        // and do nothing.
                        onSupportEmailClick(span.item)
                    }
                }
            }
        }
    )
}

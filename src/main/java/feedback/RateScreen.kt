/*
 * Renders a rating and feedback screen whose state and events come from a FeedbackViewModel
 * obtained through Koin and wired in by composeBaseScreen. RateScreen hands the view model's state
 * holder and event handler to RateScreenContent. RateScreenContent casts the state to
 * FeedbackState, shows a success message sheet and picks one of two layouts. RateScreenLayout
 * lists rating questions with an optional comment field and a send button, while FeedbackScreen
 * shows only a comment field and a send button. Data flows down as state, and each user action
 * flows back up as an AppUpdate2 event through the single event handler; the layouts keep only a
 * derived send flag and a scroll position of their own.
 */
package feedback

import androidx.compose.animation.animateContentSize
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
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.navigation2.composeBaseScreen
import com.vpnplanet.free.uikit.R
import app.rate.components.CommentComponent
import app.rate.components.QuestionComponent
import viewstate.AboutStateHolder
import app.uikit.inputcontrols.CustomButton
import app.uikit.navigation.LoadingIndicator
import kotlinx.collections.immutable.ImmutableList
import app.welvalin.MessageBoxButton
import app.welvalin.MessageBoxSheet
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import org.koin.androidx.compose.koinViewModel
import app.uikit.scroll.Scrollbar as VerticalScrollbar
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import app.uikit.testing.testTag as testId
import app.theme.AppTypography
import app.theme.Dimens

/**
 * Bridges the generic state holder to the layouts: it reads FeedbackState on each composition,
 * maps every UI callback to an AppUpdate2 event and passes the sheet and feedback flags through
 * unchanged.
 */
@Composable
private fun RateScreenContent(isSheet: Boolean, isFeedback: Boolean, state: AboutStateHolder<*>, eventHandler: (AppUpdate2) -> Unit) {
    // The cast throws ClassCastException if the holder's value is any other type, so the view
    // model supplied in RateScreen must publish FeedbackState.
    val currentState = state.value as FeedbackState
    // The confirmation button and the sheet's own close callback both emit GotIt, so dismissing
    // the sheet by either path produces the same event.
    val successButton = MessageBoxButton(
        testId = "id_rate_feedback_button_got_it",
        titleRes = R.string.w2,
        action = {
            eventHandler.invoke(AppUpdate2.GotIt)
        },
    )
    // The show flag is bound to successFeedbackSheetVisibility, so whether the sheet is open is
    // decided by the state and not by this composable.
    MessageBoxSheet(
        onClose = {
            eventHandler.invoke(AppUpdate2.GotIt)
        },
        show = currentState.successFeedbackSheetVisibility,
        title = stringResource(id = R.string.D2),
        description = stringResource(id = R.string.C2),
        firstButton = successButton,
    )

    // onClose and onSend both emit Send. The rating layout's button uses onClose and the feedback
    // layout's button uses onSend, so the send button in either layout ends in the same event.
    RateScreenContainer(
        questions = currentState.questions,
        commentField = currentState.commentField,
        onBack = {
            eventHandler.invoke(AppUpdate2.Back)
        },
        onRatingChange = { index, rating ->
            eventHandler.invoke(AppUpdate2.RatingChanged(index, rating))
        },
        onCommentChange = {
            eventHandler.invoke(AppUpdate2.CommentChanged(it))
        },
        onClose = {
            eventHandler.invoke(AppUpdate2.Send)
        },
        onSend = {
            eventHandler.invoke(AppUpdate2.Send)
        },
        highlightInput = currentState.highlightInputField,
        isSheet = isSheet,
        isFeedback = isFeedback,
    )
}

/**
 * Wraps the chosen layout in a full-width box on the screen background, centred so that a
 * sheet-width column sits in the middle.
 */
@Composable
private fun RateScreenContainer(
    questions: ImmutableList<Question>,
    commentField: CommentField?,
    onBack: () -> Unit,
    onRatingChange: (Int, Int) -> Unit,
    onCommentChange: (String) -> Unit,
    onClose: () -> Unit,
    onSend: () -> Unit,
    highlightInput: Boolean,
    isSheet: Boolean,
    isFeedback: Boolean,
) {
    Box(
        modifier = Modifier.background(colorResource(id = R.color.w)).fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // isFeedback chooses the layout. Questions, onRatingChange, onClose and isSheet reach only
        // the rating layout.
        if (isFeedback) {
            FeedbackScreen(
                commentField = commentField,
                onBack = onBack,
                onCommentChange = onCommentChange,
                onSend = onSend,
                highlightInput = highlightInput,
            )
        } else {
            RateScreenLayout(
                questions = questions,
                commentField = commentField,
                onBack = onBack,
                onRatingChange = onRatingChange,
                onCommentChange = onCommentChange,
                onClose = onClose,
                highlightInput = highlightInput,
                isSheet = isSheet,
            )
        }
    }
}

/**
 * Rating layout: a toolbar, then a scrolling column with a title, a description and a card that
 * holds the questions, the optional comment and the send button, or a loading indicator while
 * there are no questions.
 */
@Composable
private fun RateScreenLayout(
    questions: ImmutableList<Question>,
    commentField: CommentField?,
    onBack: () -> Unit,
    onRatingChange: (Int, Int) -> Unit,
    onCommentChange: (String) -> Unit,
    onClose: () -> Unit,
    highlightInput: Boolean,
    isSheet: Boolean,
) {
    // screenHeightDp is an Int in dp read from the current configuration, so the sheet width below
    // follows the screen height whenever the configuration changes.
    val screenHeight = LocalConfiguration.current.screenHeightDp
    // In sheet mode the width is derived from the screen height.
    val widthModifier = if (isSheet) {
        // The Int divided by 1.5 yields a Double before .dp is applied. For example, a 900 dp tall
        // screen gives a column 900 / 1.5 = 600 dp wide. Outside sheet mode the column fills the
        // available space instead.
        Modifier.width((screenHeight / 1.5).dp)
    } else {
        Modifier.fillMaxSize()
    }
    // System bar insets pad the whole column, so the toolbar and the content stay clear of the
    // status and navigation bars.
    Column(
        modifier = widthModifier
            .background(colorResource(id = R.color.w))
            .windowInsetsPadding(WindowInsets.systemBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        NavigationBar(
            leadingIcon = NavigationIcon(testId = "id_rate_toolbar_back", resource = R.drawable.k, color = R.color.r, action = { onBack() }),
            style = NavigationLabel.WithTitleRes(
                testId = "id_rate_toolbar_title",
                titleRes = R.string.s1,
            ),
            backgroundColorRes = R.color.w,
        )

        // One scroll state is shared by the scrolling column and the scrollbar drawn over it, so
        // both reflect the same position. The enclosing box takes all height left under the
        // toolbar through weight(1f), and imePadding shrinks it while the keyboard is open.
        val scrollState = rememberScrollState()
        Box(modifier = Modifier.fillMaxWidth().weight(1f).imePadding(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .animateContentSize()
                    .padding(horizontal = Dimens.screenPadding)
                    .verticalScroll(scrollState)
                    .testId("id_rate_scroll"),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(Modifier.height(Dimens.spacingLarge))
                Text(
                    text = stringResource(id = R.string.H2),
                    color = colorResource(id = R.color.n),
                    style = AppTypography.semiBoldStyle28Alt,
                    modifier = Modifier.testId("id_rate_title"),
                )
                Spacer(Modifier.height(Dimens.spacingMedium))
                Text(
                    text = stringResource(id = R.string.G2),
                    color = colorResource(id = R.color.p),
                    style = AppTypography.normalStyle22,
                    modifier = Modifier.testId("id_rate_description"),
                )
                Spacer(Modifier.height(Dimens.spacingLarge))
                // An empty questions list shows a loading indicator in place of the card, so the
                // comment field and the send button also appear only once questions exist.
                if (questions.isNotEmpty()) {
                    Column(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(Dimens.spacingLarge)).background(colorResource(id = R.color.o)),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Each question receives its list position as questionIndex, and the
                        // rating it reports is forwarded with that index, so events identify
                        // questions by position. A divider follows every question, including the
                        // last.
                        questions.forEachIndexed { index, question ->
                            QuestionComponent(
                                modifier = Modifier.padding(horizontal = Dimens.screenPadding),
                                questionIndex = index,
                                question = question,
                                update = { questionIndex, rating -> onRatingChange(questionIndex, rating) },
                            )
                            HorizontalDivider(
                                modifier = Modifier.fillMaxWidth(),
                                color = colorResource(id = R.color.w),
                            )
                        }
                        // The comment field is optional. With a null commentField the card holds
                        // only the questions and the send button.
                        commentField?.let {
                            CommentComponent(
                                modifier = Modifier.testTag("id_rate_comment_component_item").padding(horizontal = Dimens.screenPadding),
                                title = it.title,
                                hint = it.hint,
                                value = it.value,
                                onValueChanged = { text -> onCommentChange(text) },
                                maxLength = null,
                            )
                        }
                        // Sending is allowed when any question has a selected answer or the
                        // comment has non-blank text. For example, no selected answers and a
                        // comment of three spaces gives false, while the same answers with the
                        // comment "ok" give true. The value is cached and recomputed only when the
                        // comment text or the questions list differs from the previous keys.
                        val sendEnabled = remember(commentField?.value, questions) {
                            questions.any { it.answers.any { answer -> answer.isSelected } } || commentField?.value?.isNotBlank() == true
                        }
                        // The button carries one test identifier through its testId parameter and
                        // another through its modifier. A click goes to onClose, which
                        // RateScreenContent maps to Send.
                        CustomButton(
                            enabled = sendEnabled,
                            text = stringResource(id = R.string.I2),
                            testId = "id_rate_button_send",
                            modifier = Modifier
                                .testId("id_rate_comment_button_send")
                                .padding(horizontal = Dimens.screenPadding)
                                .fillMaxWidth(),
                            onClick = { onClose() },
                        )
                        // Adds space below the button equal to the bottom system bar inset, then a
                        // fixed gap.
                        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
                        Spacer(Modifier.height(Dimens.spacingLarge))
                    }
                } else {
                    Box(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        LoadingIndicator()
                    }
                }
                Spacer(Modifier.height(Dimens.spacingLarge))
            }
            // The scrollbar is drawn over the scrolling column at the end edge, vertically
            // centred, and it tracks the shared scroll state.
            VerticalScrollbar(scrollState, Modifier.align(Alignment.CenterEnd))
        }
    }
}

/**
 * Comment-only layout: it uses the same toolbar, scroll box and card as the rating layout, but has
 * no questions, no sheet width rule and no loading state.
 */
@Composable
private fun FeedbackScreen(
    commentField: CommentField?,
    onBack: () -> Unit,
    onCommentChange: (String) -> Unit,
    onSend: () -> Unit,
    highlightInput: Boolean,
) {
    // Unlike the rating layout, this column has no width or size modifier, so its size comes from
    // the enclosing box.
    Column(
        modifier = Modifier
            .background(colorResource(id = R.color.w))
            .windowInsetsPadding(WindowInsets.systemBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        NavigationBar(
            leadingIcon = NavigationIcon(testId = "id_rate_toolbar_back", resource = R.drawable.k, color = R.color.r, action = { onBack() }),
            style = NavigationLabel.WithTitleRes(
                testId = "id_rate_toolbar_title",
                titleRes = R.string.v1,
                style = AppTypography.mediumStyle24Alt2,
                textColorRes = R.color.n,
            ),
            backgroundColorRes = R.color.w,
        )

        val scrollState = rememberScrollState()
        Box(modifier = Modifier.fillMaxWidth().weight(1f).imePadding(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .animateContentSize()
                    .padding(horizontal = Dimens.screenPadding)
                    .verticalScroll(scrollState)
                    .testId("id_rate_scroll"),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(Modifier.height(Dimens.spacingLarge))
                Text(
                    text = stringResource(id = R.string.t1),
                    color = colorResource(id = R.color.n),
                    style = AppTypography.semiBoldStyle28,
                    modifier = Modifier.testId("id_rate_title"),
                )
                Spacer(Modifier.height(Dimens.spacingMedium))
                Text(
                    text = stringResource(id = R.string.u1),
                    color = colorResource(id = R.color.p),
                    style = AppTypography.normalStyle24,
                    modifier = Modifier.testId("id_rate_description"),
                )
                Spacer(Modifier.height(Dimens.spacingLarge))
                Column(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(Dimens.spacingLarge)).background(colorResource(id = R.color.o)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only the text value of commentField is used here. The field's own title and
                    // hint are not used, and the hint comes from a string resource instead.
                    commentField?.let {
                        CommentComponent(
                            modifier = Modifier.testTag("id_rate_comment_component_item").padding(horizontal = Dimens.screenPadding),
                            title = "",
                            hint = stringResource(id = R.string.r1),
                            value = it.value,
                            onValueChanged = { text -> onCommentChange(text) },
                            maxLength = null,
                        )
                    }
                    // Here only the comment counts: the button becomes enabled once the text has
                    // any non-blank character. A null commentField keeps the button disabled, and
                    // the comment field is not shown in that case.
                    val sendEnabled = remember(commentField?.value) {
                        commentField?.value?.isNotBlank() == true
                    }
                    // A click goes to onSend, which RateScreenContent maps to Send.
                    CustomButton(
                        enabled = sendEnabled,
                        text = stringResource(id = R.string.I2),
                        testId = "id_rate_button_send",
                        modifier = Modifier
                            .testId("id_rate_comment_button_send")
                            .padding(horizontal = Dimens.screenPadding)
                            .fillMaxWidth(),
                        onClick = { onSend() },
                    )
                    Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
                    Spacer(Modifier.height(Dimens.spacingLarge))
                }
                Spacer(Modifier.height(Dimens.spacingLarge))
            }
            VerticalScrollbar(scrollState, Modifier.align(Alignment.CenterEnd))
        }
    }
}

/**
 * Public entry point. Both flags default to false, which gives the full-screen rating layout.
 * Setting isFeedback to true switches to the comment-only layout, and setting isSheet to true
 * narrows the rating layout to a width derived from the screen height.
 */
@Composable
fun RateScreen(
    navController: NavHostController,
    isFeedback: Boolean = false,
    isSheet: Boolean = false,
) {
    // koinViewModel resolves FeedbackViewModel from Koin for this composition, and
    // composeBaseScreen supplies its state holder and event handler to the content lambda.
    composeBaseScreen(navController = navController, viewModel = koinViewModel<FeedbackViewModel>()) { state, eventHandler ->
        RateScreenContent(isSheet, isFeedback, state, eventHandler)
    }
}

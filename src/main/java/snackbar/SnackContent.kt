/*
 * Shows the SnackState message as a bar at the top and hides it after a set time. SnackError
 * supplies colors, paddings and animations, then delegates to SnackContent. SnackContent owns the
 * visibility transition and keeps the last shown text. Its DisposableEffect, keyed on the current
 * message, runs a background Timer whose HideTimerTask hides the bar and clears the message.
 * SnackBar draws the icon, the title and the description.
 */
package snackbar

import app.icons.InfoIcon
import app.icons.WarningIcon
import app.uikit.testing.testTag as withId
import app.theme.AppTypography
import app.theme.Dimens
import com.vpnplanet.free.uikit.R
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.Timer

/**
 * WARNING gets the warning icon and background, and any other type gets the info icon on the error
 * background; the title is skipped when empty, while the description is always drawn.
 */
@Composable
fun SnackBar(
    title: String,
    description: String,
    position: SnackPosition,
    color: Color,
    verticalPadding: Dp,
    horizontalPadding: Dp,
    errorType: SnackErrorType
) {
    val widthModifier = when (position) {
        is SnackPosition.Fixed -> Modifier.fillMaxWidth()
    }

    val bgColor = colorResource(
        when (errorType) {
            SnackErrorType.WARNING -> R.color.snack_warning_background
            else -> R.color.snack_error_background
        }
    )
    // Background comes before both paddings and the status-bar inset in the chain, so the color
    // also fills the padded area behind the status bar.
    val paddingModifier = when (position) {
        is SnackPosition.Fixed ->
            Modifier.background(bgColor, RectangleShape)
                .padding(vertical= verticalPadding, horizontal = 0.dp)
                .padding(horizontal = horizontalPadding, vertical = 0.dp)

    }
    // animateContentSize is last so height changes, such as a title appearing, animate instead of
    // jumping.
    val modifier = widthModifier
        .then(paddingModifier)
        .statusBarsPadding()
        .animateContentSize()

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The text column's weight 1f inside this row takes what is left after the icon and
        // spacer, so long text wraps in the remaining width.
        Row(
            modifier = Modifier.weight(weight = 4f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector =
                when (errorType) {
                    SnackErrorType.WARNING -> WarningIcon
                    else -> InfoIcon
                },
                contentDescription = "",
                tint = color
            )
            Spacer(Modifier.width(width = Dimens.snackIconSpacing()))
            Column(
                modifier = Modifier.weight(weight = 1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.snackTextSpacing()),
                horizontalAlignment = Alignment.Start
            ) {
                if (title.isNotEmpty()) {
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .withId("id_snack_error_title"),
                        color = color,
                        text = title,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTypography.mediumStyle22
                    )
                }
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .withId("id_snack_error_description"),
                    color = color,
                    text = description,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.mediumStyle22
                )
            }

        }


    }
}

/**
 * Example with duration 1000: a message arrives, and the effect shows the bar and schedules the
 * hide 1000 ms later. The task then hides the bar and clears the message, which turns the key
 * null. The old effect is disposed and the new one does nothing. After the exit animation,
 * onFinish runs.
 */
@Composable
fun SnackContent(
    modifier: Modifier = Modifier,
    state: SnackState,
    duration: Long,
    position: SnackPosition,
    color: Color,
    verticalPadding: Dp,
    horizontalPadding: Dp,
    enterAnimation: EnterTransition,
    exitAnimation: ExitTransition,
    onFinish: () -> Unit,
    errorType: SnackErrorType,
) {

    val currentMessage = rememberUpdatedState(state.messageState().value)
    val storedMessage = remember { mutableStateOf(currentMessage.snackMessageOf() ?: ("" to "")) }
    // Starting at false with target true makes AnimatedVisibility play the enter animation on
    // first composition.
    val visibleState = remember { MutableTransitionState(false).apply { targetState = true } }

    // Both are false only after the exit animation has completed; onFinish then runs on every
    // recomposition while this holds, so it may be called more than once.
    if (!visibleState.targetState && !visibleState.currentState)
        onFinish()
    val msg = currentMessage.snackMessageOf()
    // A null key leaves the stored text unchanged, so the exit animation still shows the old text
    // after the message is cleared.
    LaunchedEffect(key1 = msg) {
        // Keeps the last non-null message for display.
        currentMessage.snackMessageOf()?.let { storedMessage.value = it }
    }

    // When the message changes, the previous AnimationTimerEffect is disposed; it cancels its
    // timer and clears the message only if it is still the one it captured, so a newer message
    // survives.
    DisposableEffect(key1 = currentMessage.snackMessageOf()) {
        // Once the hide task has cleared the message, the bar is already leaving, so no timer is
        // started.
        if (currentMessage.snackMessageOf() == null && !visibleState.targetState)
            return@DisposableEffect onDispose { }
        startTimer(visibleState, duration, state)
    }

    val alignment = when (position) {
        is SnackPosition.Fixed -> Modifier.then(
            Modifier.padding(
                start = 0.dp,
                end = 0.dp,
                bottom = Dimens.snackBottomPadding(),
                top = 0.dp,
            ),
        )
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .then(alignment),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AnimatedVisibility(
            visibleState = visibleState,
            enter = enterAnimation,
            exit = exitAnimation
        ) {
            SnackBar(
                title = storedMessage.value.first,
                description = storedMessage.value.second,
                position = position,
                color = color,
                verticalPadding = verticalPadding,
                horizontalPadding = horizontalPadding,
                errorType = errorType
            )
        }
    }

}

/**
 * Reads the current pair; null means no message is pending.
 */
private fun State<Pair<String, String>?>.snackMessageOf() = this.value

// Shows the snack and hides it again after [duration] milliseconds.
private fun startTimer(
    state: MutableTransitionState<Boolean>,
    duration: Long,
    snackState: SnackState
): DisposableEffectResult {

    // Setting the target visible also brings back a bar that was hiding when a new message
    // replaces the old one.
    state.targetState = true
    // Daemon timer, so a pending hide does not keep the JVM alive; the task runs on this timer's
    // own thread.
    val timer = Timer("Animation Timer", true)
    timer.schedule(HideTimerTask(state, snackState), duration)

    // DisposableEffect calls its dispose when the key changes or the content leaves composition.
    return AnimationTimerEffect(timer, snackState)
}

/**
 * Defaults to hiding after 1000 ms and to WARNING style when no type is given; enter and exit
 * expand and shrink from the top after a 300 ms delay.
 */
@Composable
fun SnackError(
    modifier: Modifier = Modifier,
    state: SnackState,
    position: SnackPosition = SnackPosition.Fixed,
    duration: Long = 1000L,
    onFinish: () -> Unit,
    errorType: SnackErrorType? = null
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        val defaultColor = colorResource(R.color.snack_content)
        val defaultVerticalPadding = Dimens.snackVerticalPadding()
        val defaultHorizontalPadding = Dimens.snackHorizontalPadding()
        val defaultEnterAnimation = expandVertically(
            expandFrom = when (position) {
                is SnackPosition.Fixed -> Alignment.Top
            }, animationSpec = tween(delayMillis = 300)
        )
        val defaultExitAnimation = shrinkVertically(
            shrinkTowards = when (position) {
                is SnackPosition.Fixed -> Alignment.Top
            }, animationSpec = tween(delayMillis = 300)
        )

        SnackContent(
            state = state,
            duration = duration,
            position = position,
            color = defaultColor,
            verticalPadding = defaultVerticalPadding,
            horizontalPadding = defaultHorizontalPadding,
            enterAnimation = defaultEnterAnimation,
            exitAnimation = defaultExitAnimation,
            onFinish = onFinish,
            errorType = errorType ?: SnackErrorType.WARNING
        )
    }
}


@Composable
fun rememberSnackState(): SnackState {
    // Remembered so the same SnackState and its message survive recomposition.
    return remember { SnackState() }
}

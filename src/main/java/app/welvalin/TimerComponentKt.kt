/*
 * Shows a running time string in a classic Android text view and, at default size, hour, minute
 * and second captions under it; it also opens a one-button message sheet when a threshold flag
 * turns true. The caller owns the timer: startTimer runs whenever the available duration or
 * enabled flag changes to a nonzero duration while enabled, and finish runs each time that effect
 * is torn down. The sizes and paddings are chosen from the window height class when the composable
 * is first composed.
 */
package app.welvalin

import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.vpnplanet.free.uikit.R
import app.theme.AppTypography
import app.theme.Dimens
import ui.utils.WindowSizeInfo
import ui.utils.WindowType
import app.uikit.testing.testTag as testId

@Composable
fun TimerComponent(
    modifier: Modifier = Modifier,
    finish: () -> Unit,
    startTimer: () -> Unit,
    thresholdReached: State<Boolean>,
    formattedTime: State<String>,
    connectionAvailableDuration: State<Long>,
    contentSize: WindowSizeInfo,
    enabled: Boolean,
) {
    val showSheet = remember { mutableStateOf(false) }
    // remember has no key, so this is fixed at first composition; a later change in contentSize
    // does not switch between Small and Default.
    val timerSize = remember {
        if (contentSize.heightInfo == WindowType.Compact) TimerSize.Small else TimerSize.Default
    }
    // AppCompatTextView.setTextSize(float) reads the value as scaled pixels, so the digits are
    // 42sp by default or 24sp for a compact height.
    val textSize = remember {
        when (timerSize) {
            TimerSize.Default -> 42f
            TimerSize.Small -> 24f
        }
    }

    // The OK button and the close callback both only hide the sheet; neither one calls finish or
    // changes the timer.
    MessageBoxSheet(
        show = showSheet.value,
        title = stringResource(R.string.v0),
        description = stringResource(R.string.u0),
        firstButton =
            MessageBoxButton(
                testId = "id_home_bottom_sheet_end_session_button_ok",
                titleRes = R.string.w2,
                action = {
                    showSheet.value = false
                },
            ),
        onClose = { showSheet.value = false },
    )

    // Keyed on the flag's value, this runs on the first composition and on each change. If the
    // user dismisses the sheet while the flag stays true, it does not reopen until the flag goes
    // false and then true again.
    LaunchedEffect(thresholdReached.value) {
        if (thresholdReached.value && !showSheet.value) {
            showSheet.value = true
        }
    }

    // When either key changes, the old onDispose runs before the new block. For example, if the
    // duration goes from 0 to 3600 while enabled, finish() runs and then startTimer() runs. finish
    // also runs when the component leaves composition, even if the timer was never started.
    DisposableEffect(connectionAvailableDuration.value, enabled) {
        if (connectionAvailableDuration.value != 0L && enabled) {
            startTimer()
        }
        onDispose { finish() }
    }

    // Like timerSize, this is fixed at first composition, so the top and bottom padding match the
    // chosen size.
    val verticalPadding = remember {
        when (timerSize) {
            TimerSize.Default -> Dimens.timerPadding
            TimerSize.Small -> Dimens.smallTimerPadding
        }
    }

    ConstraintLayout(
        modifier =
            modifier
                .padding(
                    start = Dimens.timerPadding,
                    top = verticalPadding,
                    end = Dimens.timerEndPadding,
                    bottom = verticalPadding,
                )
                .testId("id_home_timer_view"),
    ) {
        val (timer, timerTextBox) = createRefs()

        val context = LocalContext.current
        // The factory builds the view once. The update block reads formattedTime.value, so each
        // new string recomposes and writes the text again; the colour is set again from the
        // composition's context.
        AndroidView(
            factory = { ctx ->
                AppCompatTextView(ctx).apply {
                    setTextSize(textSize)
                    typeface = ResourcesCompat.getFont(ctx, R.font.b)
                    setTextColor(ContextCompat.getColor(ctx, R.color.n))
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
            },
            update = {
                it.setTextColor(ContextCompat.getColor(context, R.color.n))
                it.text = formattedTime.value
            },
            modifier = Modifier.testId("id_home_timer").constrainAs(timer) {},
        )

        // The box is linked under the timer and stretched to its width, so the three captions sit
        // at its start, centre and end, under the matching digit groups.
        if (timerSize == TimerSize.Default) {
            Box(
                modifier =
                    Modifier
                        .constrainAs(timerTextBox) {
                            top.linkTo(timer.bottom)
                            start.linkTo(timer.start)
                            end.linkTo(timer.end)
                            width = Dimension.fillToConstraints
                        },
                contentAlignment = Alignment.TopStart,
            ) {
                // The start and end paddings shift the outer captions inward from the box edges to
                // line them up with their digits.
                Text(
                    modifier =
                        Modifier.testId("id_home_timer_hours_label")
                            .padding(start = Dimens.hoursLabelStart),
                    text = stringResource(R.string.D1),
                    style = AppTypography.normalStyle20,
                    color = colorResource(R.color.p),
                )
                Text(
                    modifier =
                        Modifier.testId("id_home_timer_minutes_label").align(Alignment.Center),
                    text = stringResource(R.string.E1),
                    style = AppTypography.normalStyle20,
                    color = colorResource(R.color.p),
                )
                Text(
                    modifier =
                        Modifier.testId("id_home_timer_seconds_label")
                            .align(Alignment.CenterEnd)
                            .padding(end = Dimens.secondsLabelEnd),
                    text = stringResource(R.string.I1),
                    style = AppTypography.normalStyle20,
                    color = colorResource(R.color.p),
                )
            }
        }
    }
}

/*
 * Builds a bottom sheet whose content is a Box that stacks a stretched background image, a small
 * circular filled shape, and a column of header image, two-part title, description and two
 * buttons. Both buttons follow the same sequence on a coroutine scope tied to this composable:
 * call the close lambda handed in by CustomBottomSheet, wait 300 ms, then invoke the caller's
 * callback. A dismissal by the sheet itself goes straight to onClose with no delay. Because Box
 * draws its children in order, the column paints over the background and the circle.
 */
package app.welvalin

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomBottomSheet
import app.uikit.inputcontrols.CustomButton
import com.vpnplanet.free.uikit.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows the "ask extra time" bottom sheet. Nothing is shown when [shouldShow] is false.
 *
 * [onProceed] is called when the user taps the primary action, after the sheet was closed.
 * [onSkip] is called when the user taps the skip action, after the sheet was closed.
 * [onClose] is passed to the sheet as its dismiss callback.
 */
@Composable
fun WelvaLinSheet(
    shouldShow: Boolean,
    onProceed: () -> Unit,
    onSkip: () -> Unit,
    onClose: () -> Unit,
) {
    // Returning before any remember call means nothing is composed while hidden; the scope from an
    // earlier showing is forgotten and cancelled once this composable leaves composition.
    if (!shouldShow) return
    // The button coroutines run on this scope, so a pending callback is cancelled if shouldShow
    // turns false during the 300 ms wait.
    val coroutineScope: CoroutineScope = rememberCoroutineScope()

    // The content lambda receives closeLambda from CustomBottomSheet, and both buttons use it to
    // close the sheet before their own callback runs.
    CustomBottomSheet(
        onDismiss = onClose,
        containerColorRes = R.color.sheet_background,
        content = { closeLambda: () -> Unit ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = Dimens.cornerRadius, topEnd = Dimens.cornerRadius)),
                contentAlignment = Alignment.TopCenter
            ) {
                // matchParentSize sizes the image to the Box after the other children are
                // measured, so the background never enlarges the sheet; FillBounds stretches it
                // without keeping its aspect ratio.
                Image(
                    painter = painterResource(id = R.drawable.sheet_header_background),
                    modifier = Modifier
                        .matchParentSize(),
                    contentScale = ContentScale.FillBounds,
                    contentDescription = null
                )

                // A fixed iconWidth by iconHeight shape filled with text_primary and clipped to
                // CircleShape, placed at the top center by the Box's contentAlignment.
                Box(
                    modifier = Modifier
                        .padding(Dimens.iconPadding)
                        .size(Dimens.iconWidth, Dimens.iconHeight)
                        .background(
                            color = colorResource(id = R.color.text_primary),
                            shape = CircleShape
                        )
                        .fillMaxWidth()
                )

                // navigationBarsPadding keeps the bottom button clear of the system navigation
                // bar.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Stretched to full width with FillBounds, so the image is distorted whenever
                    // its ratio differs from the available width.
                    Image(
                        painter = painterResource(id = R.drawable.sheet_header_image),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = Dimens.spacing),
                        contentScale = ContentScale.FillBounds,
                        contentDescription = null
                    )

                    Spacer(modifier = Modifier.height(Dimens.titleSpacing))

                    // The two title strings are joined with one space, and only the second span is
                    // recolored; for example "Need more" plus "time?" renders with "time?" in
                    // text_accent.
                    Text(
                        text = buildAnnotatedString {
                            append(stringResource(R.string.ask_extra_time_title))
                            append(" ")
                            withStyle(style = SpanStyle(color = colorResource(R.color.text_accent))) {
                                append(stringResource(R.string.ask_extra_time_title_highlight))
                            }
                        },
                        modifier = Modifier
                            .padding(horizontal = Dimens.horizontalPadding),
                        color = colorResource(R.color.text_primary),
                        style = AppTypography.semiBoldStyle32
                    )

                    Spacer(modifier = Modifier
                        .height(Dimens.spacing))

                    Text(
                        text = stringResource(R.string.ask_extra_time_description),
                        modifier = Modifier
                            .padding(horizontal = Dimens.horizontalPadding),
                        color = colorResource(R.color.text_primary),
                        style = AppTypography.normalStyle24
                    )

                    Spacer(modifier = Modifier
                        .height(Dimens.buttonSpacing))

                    // Primary action, styled red and large and padded only horizontally.
                    CustomButton(
                        testId = "id_ads_ri_proceed_button",
                        text = stringResource(R.string.ask_extra_time_proceed),
                        colorStyle = ColorStyle.Red,
                        buttonSize = ButtonSize.LARGE,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Dimens.horizontalPadding),
                        onClick = remember(coroutineScope, closeLambda, onProceed) {
                            {
                                // Close the sheet first, then run the action once it has animated away
                                coroutineScope.launch {
                                    // Closing comes first so the sheet's exit starts before the
                                    // caller reacts.
                                    closeLambda()
                                    // A fixed 300 ms that is not derived from the sheet's actual
                                    // animation length.
                                    delay(300)
                                    // Runs only if the scope is still active after the delay.
                                    onProceed()
                                }
                            }
                        },
                    )

                    // The tap is attached through Modifier.clickable instead of an onClick
                    // argument, and the padding applies on all four sides, unlike the proceed
                    // button.
                    CustomButton(
                        testId = "id_ads_ri_skip_button",
                        text = stringResource(R.string.ask_extra_time_skip),
                        colorStyle = ColorStyle.Text,
                        textColorOverride = R.color.text_secondary,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(Dimens.horizontalPadding)
                            .clickable(
                                onClick = remember(coroutineScope, closeLambda, onSkip) {
                                    {
                                        // Same close, wait and callback sequence as the proceed
                                        // button, but ending with onSkip.
                                        coroutineScope.launch {
                                            closeLambda()
                                            delay(300)
                                            onSkip()
                                        }
                                    }
                                }
                            )
                    )
                }
            }
        }
    )
}

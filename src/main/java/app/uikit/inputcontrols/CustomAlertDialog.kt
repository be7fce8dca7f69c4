/*
 * Shows a modal alert dialog with an optional title, a scrollable description and one or two
 * buttons. CustomAlertDialog reads the screen height and passes it, with all texts, line limits
 * and callbacks, to DialogContent inside a Dialog whose dismiss request calls dismiss.
 * DialogContent stacks the title, a height-capped scroll area and a button row. The scroll area
 * and its Scrollbar share one scroll state. An empty title or description is left out, the
 * negative button appears only for non-empty negativeText, and the positive button is always
 * shown.
 */
package app.uikit.inputcontrols

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.vpnplanet.free.uikit.R

import app.theme.AppTypography
import app.theme.Dimens

import app.uikit.scroll.Scrollbar
import androidx.compose.foundation.rememberScrollState as rememberVerticalScroll
import androidx.compose.foundation.verticalScroll

import app.uikit.testing.testTag

/**
 * Button clicks only invoke the given callbacks; nothing here removes the dialog, so it stays on
 * screen until the caller stops composing this function.
 */
@Composable
fun CustomAlertDialog(
    title: String = "",
    description: String = "",
    positiveText: String? = null,
    negativeText: String = "",
    titleLines: Int = 2,
    descriptionLines: Int = 4,
    positiveButtonClick: () -> Unit,
    negativeButtonClick: () -> Unit = {},
    dismiss: () -> Unit = {},
    type: AlertType? = AlertType.DEFAULT
) {
    // Read from the composition local so a configuration change such as rotation recomposes the
    // dialog with the new height for the body cap.
    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp
    Dialog(
        onDismissRequest = dismiss
    ) {
        DialogContent(
            title = title,
            type = type,
            titleLines = titleLines,
            screenHeight = screenHeight,
            description = description,
            descriptionLines = descriptionLines,
            negativeText = negativeText,
            negativeClick = negativeButtonClick,
            positiveText = positiveText,
            positiveClick = positiveButtonClick
        )
    }
}

@Composable
private fun DialogContent(
    title: String,
    type: AlertType?,
    titleLines: Int,
    screenHeight: Int,
    description: String,
    descriptionLines: Int,
    negativeText: String,
    negativeClick: () -> Unit,
    positiveText: String?,
    positiveClick: () -> Unit
) {
    // Remembered once here so the scrolling Column and the Scrollbar observe the same position;
    // separate states would leave the scrollbar out of sync with the text.
    val scrollState = rememberVerticalScroll()
    Column(
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(Dimens.spacingMedium()))
            .padding(Dimens.spacingMedium()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // takeIf turns an empty title into null, so no Text is composed and no blank line takes up
        // space.
        title.takeIf { it.isNotEmpty() }?.let {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("id_alert_dialog_title"),
                text = it,
                color = colorResource(
                    id = when (type) {
                        // A null type and DEFAULT both fall to the else branch and use the normal
                        // title color.
                        AlertType.ERROR -> R.color.alert_error
                        else -> R.color.alert_title
                    }
                ),
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = titleLines,
                style = AppTypography.boldStyle28
            )
        }

        // The scrollable body takes at most 65% of the screen height
        Box(
            modifier = Modifier
                .padding(top = Dimens.spacingMedium())
                .heightIn(max = (screenHeight * 0.65).dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The enclosing Box caps the height at 65% of the screen, for example 520 dp when
            // screenHeightDp is 800. This Column grows with its content and scrolls only once the
            // content is taller than that cap.
            Column(
                modifier = Modifier.verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The text is cut to descriptionLines with an ellipsis, so scrolling matters only
                // when those lines together exceed the height cap.
                description.takeIf { it.isNotEmpty() }?.let {
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("id_alert_dialog_description"),
                        text = it,
                        color = colorResource(R.color.alert_description),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = descriptionLines,
                        style = AppTypography.mediumStyle22
                    )
                }
            }
            // As a later Box child aligned CenterEnd, the scrollbar is drawn over the right edge
            // of the text instead of taking its own width.
            Scrollbar(
                state = scrollState,
                modifier = Modifier.align(Alignment.CenterEnd)
            )
        }

        // With spacedBy centered horizontally, a single positive button sits in the middle, and
        // two buttons are centered as a pair with a medium gap.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Dimens.spacingMedium()),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spacingMedium(), Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // negativeText is non-null, so this check is an emptiness test; the default empty
            // string hides the negative button.
            if (!negativeText.isNullOrEmpty()) {
                CustomButton(
                    testId = "id_alert_button_negative",
                    text = negativeText,
                    modifier = Modifier.defaultMinSize(minWidth = Dimens.buttonMinWidth()),
                    colorStyle = ColorStyle.GreenStroke,
                    buttonSize = ButtonSize.LARGE,
                    onClick = negativeClick
                )
            }

            // Always shown; a null positiveText falls back to the default string resource, and the
            // color style and size come from CustomButton's defaults.
            CustomButton(
                testId = "id_alert_button_positive",
                text = positiveText ?: stringResource(R.string.alert_positive_default),
                modifier = Modifier.defaultMinSize(minWidth = Dimens.buttonMinWidth()),
                onClick = positiveClick
            )
        }
    }
}

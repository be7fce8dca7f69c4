/*
 * Shows a modal bottom sheet with a title, an optional description and up to two action buttons,
 * and draws it only while show is true. MessageBoxSheet builds the layout inside CustomBottomSheet
 * and passes each present button to MessageBoxActionButton, which resolves the label and renders a
 * CustomButton. Each click goes to one of four handlers that behave alike. With autoClose set, a
 * handler calls the sheet's close lambda, waits 300 ms in a coroutine from the composition's
 * scope, and then runs the button action. Without autoClose, it runs the action at once.
 */
package app.welvalin

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomBottomSheet
import app.uikit.inputcontrols.CustomButton
import app.uikit.testing.testTag as testId
import com.vpnplanet.free.uikit.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Renders nothing when show is false. The cancelable flag becomes the sheet's allowDismiss flag.
 * onClose is both the dismiss callback and the close icon's click handler. A null button is simply
 * left out of either layout.
 */
@Composable
fun MessageBoxSheet(
    modifier: Modifier = Modifier,
    show: Boolean,
    title: String,
    description: String = "",
    firstButton: MessageBoxButton? = null,
    secondButton: MessageBoxButton? = null,
    onClose: () -> Unit,
    cancelable: Boolean = true,
    horizontalButtons: Boolean = true,
    showCloseIcon: Boolean = false
) {
    // The scope is remembered across recompositions and cancelled when this composable leaves the
    // composition, which also cancels any autoClose coroutine still inside its delay.
    val scope = rememberCoroutineScope()
    if (show) {
        // closeLambda, supplied by CustomBottomSheet, is what the button handlers call to close
        // the sheet; the close icon calls onClose directly instead.
        CustomBottomSheet(
            onDismiss = onClose,
            containerColorRes = R.color.o,
            allowDismiss = cancelable
        ) { closeLambda ->
            Box {
                // The caller's modifier is applied to this inner column, not to the sheet or the
                // Box, so it only affects the text and button area.
                Column(
                    modifier = modifier
                        .padding(Dimens.sheetSpacing())
                        .navigationBarsPadding(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(modifier = Modifier.height(Dimens.sheetTopSpacer()))
                    Text(
                        text = title,
                        modifier = Modifier.testId("id_message_box_title"),
                        style = AppTypography.boldStyle28,
                        color = colorResource(R.color.n),
                        lineHeight = Dimens.titleLineHeight()
                    )
                    Spacer(modifier = Modifier.height(Dimens.titleSpacer()))
                    // An empty description skips the text, but the spacers on both sides still
                    // apply, so the title-to-buttons gap becomes titleSpacer plus buttonsSpacer.
                    if (description.isNotEmpty()) {
                        Text(
                            text = description,
                            modifier = Modifier.testId("id_message_box_description"),
                            style = AppTypography.normalStyle22,
                            color = colorResource(R.color.p),
                            lineHeight = Dimens.descriptionLineHeight()
                        )
                    }
                    Spacer(modifier = Modifier.height(Dimens.buttonsSpacer()))
                    // In the row layout the second button is placed before the first, and both
                    // take weight 1, so a lone button fills the whole row. In the column layout
                    // the first button is on top.
                    if (horizontalButtons) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(Dimens.buttonGap()),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The second button always gets a rounded border and falls back to the
                            // White style when its buttonStyle is null.
                            secondButton?.let {
                                MessageBoxActionButton(
                                    modifier = Modifier
                                        .weight(1f)
                                        .border(
                                            Dimens.borderWidth(),
                                            colorResource(R.color.u),
                                            RoundedCornerShape(Dimens.borderRadius())
                                        ),
                                    button = it,
                                    colorStyle = it.buttonStyle ?: ColorStyle.White,
                                    onClick = {
                                        onSecondActionRowClick(it, scope, closeLambda)
                                    }
                                )
                            }

                            // The first button has no border and falls back to the Green style
                            // when buttonStyle is null.
                            firstButton?.let {
                                MessageBoxActionButton(
                                    modifier = Modifier.weight(1f),
                                    button = it,
                                    colorStyle = it.buttonStyle ?: ColorStyle.Green,
                                    onClick = {
                                        onFirstActionRowClick(it, scope, closeLambda)
                                    }
                                )
                            }
                        }
                    } else {
                        // The vertical gap between stacked buttons reuses sheetSpacing rather than
                        // buttonGap.
                        Column(
                            verticalArrangement = Arrangement.spacedBy(Dimens.sheetSpacing()),
                            horizontalAlignment = Alignment.Start
                        ) {
                            firstButton?.let {
                                MessageBoxActionButton(
                                    modifier = Modifier.fillMaxWidth(),
                                    button = it,
                                    colorStyle = it.buttonStyle ?: ColorStyle.Green,
                                    onClick = {
                                        onFirstActionColumnClick(it, scope, closeLambda)
                                    }
                                )
                            }

                            secondButton?.let {
                                MessageBoxActionButton(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .border(
                                            Dimens.borderWidth(),
                                            colorResource(R.color.u),
                                            RoundedCornerShape(Dimens.borderRadius())
                                        ),
                                    button = it,
                                    colorStyle = it.buttonStyle ?: ColorStyle.White,
                                    onClick = {
                                        onSecondActionColumnClick(it, scope, closeLambda)
                                    }
                                )
                            }
                        }
                    }
                }
                // The icon is aligned to the Box's top-end corner, so it overlaps the column
                // instead of taking layout space. It has no content description.
                if (showCloseIcon) {
                    Icon(
                        painter = painterResource(R.drawable.n),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(end = Dimens.closeIconEndPadding())
                            .size(Dimens.closeIconSize())
                            .clickable(onClick = onClose)
                            .align(Alignment.TopEnd),
                        tint = colorResource(R.color.r)
                    )
                }
            }
        }
    }
}

@Composable
private fun MessageBoxActionButton(
    modifier: Modifier,
    button: MessageBoxButton,
    colorStyle: ColorStyle,
    onClick: () -> Unit
) {
    // Label precedence is a string resource id first, then the plain title, else an empty string.
    // For example, titleRes null with title "OK" gives "OK", and both null gives "".
    val text = button.titleRes?.let { stringResource(id = it) } ?: button.title ?: ""
    CustomButton(
        testId = button.testId,
        text = text,
        modifier = modifier,
        colorStyle = colorStyle,
        buttonSize = ButtonSize.LARGE,
        startIconRes = button.startIcon,
        onClick = onClick
    )
}

/**
 * Handles the first button in the row layout. With autoClose, the close lambda runs first and the
 * action runs 300 ms later inside scope, so the action never runs if the scope is cancelled during
 * the delay. Without autoClose, the sheet stays open unless the action itself closes it.
 */
private fun onFirstActionRowClick(button: MessageBoxButton, scope: CoroutineScope, onClose: () -> Unit) {
    if(button.autoClose) {
        scope.launch {
            onClose()
            delay(300)
            button.action()
        }
    } else {
        button.action()
    }
}

/**
 * Handles the second button in the row layout, with the same close-then-delay-then-action order as
 * the first-button handler.
 */
private fun onSecondActionRowClick(button: MessageBoxButton, scope: CoroutineScope, onClose: () -> Unit) {
    if(button.autoClose) {
        scope.launch {
            onClose()
            delay(300)
            button.action()
        }
    } else {
        button.action()
    }
}

/**
 * Handles the second button in the column layout; the logic is identical to the row handlers, so
 * only the call site differs.
 */
private fun onSecondActionColumnClick(button: MessageBoxButton, scope: CoroutineScope, onClose: () -> Unit) {
    if(button.autoClose) {
        scope.launch {
            onClose()
            delay(300)
            button.action()
        }
    } else {
        button.action()
    }
}

/**
 * Handles the first button in the column layout. The close call happens before the delay, so the
 * sheet is already closing when the action fires 300 ms later.
 */
private fun onFirstActionColumnClick(button: MessageBoxButton, scope: CoroutineScope, onClose: () -> Unit) {
    if(button.autoClose) {
        scope.launch {
            onClose()
            delay(300)
            button.action()
        }
    } else {
        button.action()
    }
}

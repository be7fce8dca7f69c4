/*
 * Draws a rounded, bordered text input on top of BasicTextField, with a hint, an optional trailing
 * icon and an animated error message below it. The caller owns the text: it passes value in and
 * gets each edit back through onValueChange. The field status is mapped to a border color by a
 * LaunchedEffect that writes remembered state, which the frame modifier then reads. Focus changes
 * set a local flag and then go to the caller's listener, or to the default handler when there is
 * none.
 */
package app.uikit.inputcontrols

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import app.theme.AppTypography
import app.theme.Dimens
import com.vpnplanet.free.uikit.R

@Composable
fun CustomTextField(
    modifier: Modifier = Modifier,
    value: String,
    hint: String,
    minLines: Int = 1,
    singleLine: Boolean = false,
    size: TextFieldSize = TextFieldSize.LARGE,
    textStyle: TextStyle = AppTypography.normalStyle24,
    keyboardOptions: KeyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Text
    ),
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onDone: () -> Unit = {},
    onValueChange: (String) -> Unit,
    focusListener: ((FocusState) -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    status: FieldStatus = FieldStatus.Idle,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    indicatorColor: Color? = null,
    contentPadding: PaddingValues? = null
) {
    val localFocus = LocalFocusManager.current
    // Set on every focus change by the frame modifier, and a key of the border effect.
    val focused = remember { mutableStateOf(false) }
    // Without a listener from the caller, focus changes only update the local focus flag
    val focusHandler = remember(focusListener) { mutableStateOf(focusListener ?: { fs: FocusState -> focused.value = fs.isFocused }) }

    val shape = RoundedCornerShape(Dimens.cornerRadius())
    val bgColor = colorResource(R.color.x)
    val focusColor = colorResource(R.color.n)
    val errorColor = colorResource(R.color.j)
    val successColor = colorResource(R.color.h)
    val warningColor = colorResource(R.color.u)
    val cursorColor = colorResource(R.color.o)

    // LARGE picks the large minimum height and medium vertical padding; any other size picks the
    // small values for both.
    val isLarge = size == TextFieldSize.LARGE
    val defaultHeight = if (isLarge) Dimens.largeMinHeight() else Dimens.smallMinHeight()
    val defaultTopBottom = if (isLarge) Dimens.mediumPadding() else Dimens.smallPadding()

    // This starts from indicatorColor and is overwritten by the effect below. The effect is keyed
    // on status, focus and indicatorColor.
    val indColor = remember { mutableStateOf(indicatorColor) }

    // Border color follows the field status
    LaunchedEffect(status, focused.value, indicatorColor) {
        // Idle returns indicatorColor unchanged, so a null indicatorColor leaves the border
        // transparent through the fallback below.
        indColor.value = when (status) {
            FieldStatus.Idle -> indicatorColor
            is FieldStatus.Error -> errorColor
            FieldStatus.Success -> successColor
            FieldStatus.Warning -> warningColor
        }
    }

    val fieldBorder = indColor.value

    // Order matters: clip comes before background so the fill keeps the rounded corners, and
    // padding comes after border so the content sits inside the stroke. The minimum height is
    // applied before padding, so it includes the padding.
    val frameModifier = modifier
        .clip(shape)
        .background(bgColor)
        .border(Dimens.borderWidth(), fieldBorder ?: Color.Transparent, shape)
        .defaultMinSize(minHeight = defaultHeight)
        .padding(contentPadding ?: PaddingValues(Dimens.mediumPadding(), defaultTopBottom))
        .fillMaxWidth()
        .onFocusChanged { fs ->
            focused.value = fs.isFocused
            // Runs after the local flag is set, so a caller's listener never replaces the flag
            // update.
            focusHandler.value(fs)
        }
        .focusRequester(remember { FocusRequester() })

    Column {
        // minLines must stay within 1..maxLines for BasicTextField, so a singleLine field, where
        // maxLines is 1, needs minLines of 1.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = frameModifier,
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle.copy(color = focusColor, fontFamily = AppTypography.appFontFamily),
            keyboardOptions = keyboardOptions,
            keyboardActions = KeyboardActions(onDone = {
                localFocus.clearFocus(force = false)
                onDone()
            }),
            singleLine = singleLine,
            maxLines = if (singleLine) 1 else Int.MAX_VALUE,
            minLines = minLines,
            visualTransformation = visualTransformation,
            cursorBrush = SolidColor(cursorColor),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The weighted Box takes all width the trailing icon leaves, and the icon
                    // keeps its natural size.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .padding(
                                end = if (trailingIcon != null) {
                                    // The end gap widens or narrows depending on whether a
                                    // trailing icon follows.
                                    Dimens.trailingIconEndPadding()
                                } else {
                                    Dimens.defaultEndPadding()
                                }
                            ),
                        contentAlignment = if (singleLine) Alignment.CenterStart else Alignment.TopStart
                    ) {
                        // The hint is stacked under innerTextField in the same Box, so the cursor
                        // is drawn over it until the first character is typed.
                        if (value.isEmpty()) {
                            // The hint has a fixed height, and its line limit equals minLines,
                            // with an ellipsis for longer hints.
                            BasicText(
                                text = hint,
                                modifier = Modifier.height(Dimens.hintHeight()),
                                style = textStyle.copy(
                                    color = colorResource(R.color.r),
                                    fontFamily = AppTypography.appFontFamily
                                ),
                                maxLines = minLines,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        // With singleLine the text is centred vertically; multi-line text starts
                        // at the top.
                        innerTextField()
                    }
                    trailingIcon?.invoke()
                }
            }
        )
        // Visibility depends only on the status type, so an Error with messageRes 0 still
        // animates, but it has nothing to show.
        AnimatedVisibility(visible = status is FieldStatus.Error) {
            // Repeating the type check smart-casts status so messageRes can be read; 0 is treated
            // as "no message" and is never passed to stringResource.
            if (status is FieldStatus.Error && status.messageRes != 0) {
                Text(
                    modifier = Modifier.padding(start = Dimens.smallPadding(), top = Dimens.titlePaddingTop()),
                    text = stringResource(status.messageRes),
                    style = AppTypography.normalStyle24,
                    color = errorColor
                )
            }
        }
    }
}

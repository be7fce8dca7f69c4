/*
 * Draws a themed, clickable row holding an optional start icon, a text label and an optional end
 * icon. The colorStyle picks the colour resources for content, text, background, focused
 * background, border and disabled state. The noIndication flag, set only for the Text style,
 * switches to underline-and-fade feedback with tighter padding. Clicks go through a time-based
 * debounce and then reach the latest onClick. The modifier chain order decides which layers follow
 * the custom shape and how far the touch area reaches.
 */
package app.uikit.inputcontrols

import androidx.annotation.ColorRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import app.theme.Dimens
import app.theme.AppTypography.appFontFamily
import app.theme.AppTypography.buttonFontSize
import app.theme.AppTypography.buttonLineHeight
import app.theme.AppTypography.semiBoldStyle24
import ui.utils.gradientBackground
import app.uikit.testing.testTag
import com.vpnplanet.free.uikit.R

@Composable
fun CustomButton(
    testId: Any,
    text: String,
    modifier: Modifier = Modifier,
    colorStyle: ColorStyle = ColorStyle.Green,
    buttonSize: ButtonSize = ButtonSize.LARGE,
    enabled: Boolean = true,
    debounceMillis: Long = 500L,
    startIconRes: Int? = null,
    endIconRes: Int? = null,
    onClick: (() -> Unit)? = null,
    textAlign: TextAlign = TextAlign.Start,
    shape: Shape = RoundedCornerShape(Dimens.cornerRadius),
    maxLines: Int = 1,
    isBold: Boolean = false,
    @ColorRes textColorOverride: Int? = null
) {
    // Time of the last click that reached onClick. The debounce lambda reads and updates it, and
    // it starts at 0, so the first click always passes.
    var lastClickTime = remember { 0L }
    // Set from onFocusChanged further down the chain, and used to choose the focused background
    // colours for both the plain and the gradient styles.
    var isFocused by remember { mutableStateOf(false) }
    // The remembered debounce lambda reads this, so it always calls the newest onClick without
    // being rebuilt when the caller passes a new one.
    val currentOnClick by rememberUpdatedState(onClick)
    // Ignores clicks that come within debounceMillis of the last accepted one
    val debouncedOnClick: () -> Unit = remember(debounceMillis) {
        {
            // The comparison is strict. With debounceMillis 500 and a click accepted at 1000 ms, a
            // click at 1400 or 1500 is dropped and one at 1501 goes through.
            if (System.currentTimeMillis() - lastClickTime > debounceMillis) {
                lastClickTime = System.currentTimeMillis()
                currentOnClick?.invoke()
            }
        }
    }
    val interactionSource = remember { MutableInteractionSource() }
    // Only the Text style sets this. It removes the ripple, adds the underline, fades the button
    // while pressed and reduces the padding and minimum height.
    val noIndication = colorStyle == ColorStyle.Text

    // Social and Gradient get null here, so their icons are drawn as untinted Images instead of
    // tinted Icons.
    val contentColorId = remember(colorStyle) {
        when (colorStyle) {
            ColorStyle.Green, ColorStyle.Red, ColorStyle.Grey,ColorStyle.Blue -> R.color.w
            ColorStyle.White, ColorStyle.Stroke -> R.color.n
            ColorStyle.GreenStroke, ColorStyle.Text -> R.color.f
            ColorStyle.RedStroke -> R.color.j
            ColorStyle.Social, ColorStyle.Gradient -> null
        }
    }
    // Text keeps a colour for every style, including Gradient and Social, even where icons have
    // none. This when has no else, so a new ColorStyle must be added here.
    val textColorId = remember(colorStyle) {
        when (colorStyle) {
            ColorStyle.Green, ColorStyle.Red, ColorStyle.Grey,ColorStyle.Gradient,ColorStyle.Blue -> R.color.w
            ColorStyle.White, ColorStyle.Stroke, ColorStyle.Social -> R.color.n
            ColorStyle.GreenStroke, ColorStyle.Text -> R.color.f
            ColorStyle.RedStroke -> R.color.j
        }
    }
    // The else branch makes GreenStroke, RedStroke, Text and Gradient transparent, so the gradient
    // or border is what shows.
    val bg = remember(colorStyle) {
        when (colorStyle) {
            ColorStyle.Green -> R.color.f
            ColorStyle.Red -> R.color.j
            ColorStyle.Blue -> R.color.a
            ColorStyle.Grey -> R.color.r
            ColorStyle.White, ColorStyle.Social, ColorStyle.Stroke -> R.color.o
            else -> android.R.color.transparent
        }
    }
    // Used while focused. Grey and Blue map to the same colour as in bg, so focus does not change
    // their look.
    val bgPressed = remember(colorStyle) {
        when (colorStyle) {
            ColorStyle.Green -> R.color.g
            ColorStyle.Red -> R.color.k
            ColorStyle.White, ColorStyle.Social, ColorStyle.Stroke -> R.color.w
            ColorStyle.Grey -> R.color.r
            ColorStyle.Blue -> R.color.a
            else -> android.R.color.transparent
        }
    }
    // Only the three stroke styles get a visible border. Every other style still draws a border,
    // but in transparent colour.
    val borderColorId = remember(colorStyle) {
        when (colorStyle) {
            ColorStyle.GreenStroke -> R.color.f
            ColorStyle.RedStroke -> R.color.j
            ColorStyle.Stroke -> R.color.u
            ColorStyle.Green, ColorStyle.Red, ColorStyle.White, ColorStyle.Social, ColorStyle.Text,
            ColorStyle.Grey, ColorStyle.Blue,
            ColorStyle.Gradient -> android.R.color.transparent
        }
    }

    val underlineStyle = remember(colorStyle) {
        if (noIndication) TextDecoration.Underline else null
    }
    // Used for icon tint and text whenever enabled is false. Green has its own disabled colour and
    // every other style shares one.
    val disabledContentColorId = remember(colorStyle) {
        when (colorStyle) {
            ColorStyle.Green -> R.color.s
            else -> R.color.p
        }
    }
    // Replaces both the background and the border colour while disabled. For Text it is
    // transparent, so a disabled text button shows no box.
    val fallbackColor = remember(noIndication) {
        if (noIndication) android.R.color.transparent else R.color.u
    }

    val gradientStartColorId = R.color.c
    val gradientEndColorId = R.color.e
    val gradientPressedStartId = R.color.d

    val horizontalPadding = if (noIndication) Dimens.paddingSmall else Dimens.paddingLarge
    val verticalPadding = Dimens.paddingSmall
    // Text is checked first, so buttonSize has no effect on Text buttons.
    val minHeightConfig = when {
        noIndication -> Dimens.paddingSmall
        buttonSize == ButtonSize.LARGE -> Dimens.minHeightLarge
        else -> Dimens.minHeightSmall
    }
    val isGradient = colorStyle == ColorStyle.Gradient
    val isPressed = interactionSource.collectIsPressedAsState().value
    // Gives Text buttons their own press feedback, because their ripple is switched off.
    val alpha = Modifier.alpha(if (noIndication && isPressed) 0.7f else 1f)
    // Disabled wins over focus. A focused but disabled button still uses fallbackColor.
    val backgroundColorId = when {
        !enabled -> fallbackColor
        isFocused -> bgPressed
        else -> bg
    }

    // This background always uses RoundedCornerShape(Dimens.cornerRadius), not the shape
    // parameter. Only the layers after clip follow a custom shape.
    val modifierWithBackground =
        modifier
            .then(Modifier.defaultMinSize(minHeight = minHeightConfig))
            .then(alpha)
            .then(Modifier.background(
                    colorResource(id = backgroundColorId), shape = RoundedCornerShape(Dimens.cornerRadius)
                )
            )
    // Order matters. The border is drawn before clip, and the gradient after it. Because padding
    // comes after clickable, the whole padded area takes touches and shows the ripple.
    val modifier = modifierWithBackground
        .then(
            Modifier.border(
                width = Dimens.borderWidth,
                color = colorResource(id = if (enabled) borderColorId else fallbackColor),
                shape = RoundedCornerShape(Dimens.cornerRadius)
            )
        )
        .clip(shape)
        .then(
            if (isGradient) {
                // A focused Gradient button swaps the gradient for one flat colour.
                if (isFocused) {
                    Modifier.background(colorResource(id = gradientPressedStartId))
                } else {
                    // The start colour is listed four times and the end colour once, which weights
                    // the 45-degree gradient toward the start colour.
                    Modifier.gradientBackground(
                        colors = listOf(
                            colorResource(id = gradientStartColorId),
                            colorResource(id = gradientStartColorId),
                            colorResource(id = gradientStartColorId),
                            colorResource(id = gradientStartColorId),
                            colorResource(id = gradientEndColorId)
                        ),
                        angle = 45f
                    )
                }
            } else Modifier
        )
        .onFocusChanged() { focusState: FocusState ->
            isFocused = focusState.isFocused
        }
        .testTag(testId)
        .then(
            if (onClick != null) {
                // This is the only place the shared interactionSource is wired in. Without
                // onClick, isPressed stays false and the Text fade never appears. With enabled
                // false, clicks are ignored but the modifier is still attached.
                Modifier.clickable(
                    interactionSource = interactionSource,
                    indication = if(noIndication) null else LocalIndication.current,
                    enabled = enabled,
                    onClick = debouncedOnClick
                )
            } else Modifier
        )
        .padding(horizontal = horizontalPadding, vertical = verticalPadding)

    // Centres the children as a group, so a short label with icons sits in the middle of a wide
    // button.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.iconSpacing, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a content colour the icon is tinted, using the disabled colour when needed. Without
        // one, the drawable's own colours are kept, even when disabled.
        startIconRes?.let {
            if (contentColorId != null) {
                Icon(
                    painter = painterResource(id = it),
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconSize),
                    tint = colorResource(id = if (enabled) contentColorId else disabledContentColorId)
                )
            } else {
                Image(
                    painter = painterResource(id = it),
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconSize)
                )
            }
        }
        // The bold path passes no underline, textAlign or overflow, so Text-style underlining and
        // the textAlign argument apply only to the non-bold Text.
        if (isBold) {
            StyledText(
                text = text,
                color = colorResource(id = if (enabled) (textColorOverride ?: textColorId) else disabledContentColorId),
                fontSize = buttonFontSize,
                lineHeight = buttonLineHeight,
                fontWeight = FontWeight.SemiBold,
                fontFamily = appFontFamily,
                maxLines = maxLines
            )
        } else {
            // When disabled, disabledContentColorId is used and textColorOverride is ignored.
            Text(
                text = text,
                color = colorResource(id = if (enabled) (textColorOverride ?: textColorId) else disabledContentColorId),
                textDecoration = if (enabled) underlineStyle else null,
                textAlign = textAlign,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                style = semiBoldStyle24
            )
        }

        // Same icon rules as the start icon: tinted when contentColorId exists, otherwise drawn as
        // is.
        endIconRes?.let {
            if (contentColorId != null) {
                Icon(
                    painter = painterResource(id = it),
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconSize),
                    tint = colorResource(id = if (enabled) contentColorId else disabledContentColorId)
                )
            } else {
                Image(
                    painter = painterResource(id = it),
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconSize)
                )
            }
        }
    }
}

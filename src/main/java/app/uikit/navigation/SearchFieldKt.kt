/*
 * Builds a single-line search input on CustomTextField whose trailing slot swaps between a search
 * icon and a clear button as the text goes from empty to non-empty. The field is controlled: the
 * caller owns value and gets every edit through onValueChange, including the clear button's empty
 * string, so clearing only shows once the caller writes that value back.
 */
package app.uikit.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import app.theme.Dimens
import app.uikit.inputcontrols.CustomTextField
import app.uikit.inputcontrols.TextFieldColors
import app.uikit.inputcontrols.TextFieldSize
import app.uikit.testing.testTag
import com.vpnplanet.free.uikit.R

@Composable
fun SearchField(
    modifier: Modifier = Modifier,
    value: String,
    placeholder: String = stringResource(R.string.e3),
    onValueChange: (String) -> Unit,
    size: TextFieldSize = TextFieldSize.LARGE,
    colors: TextFieldColors = TextFieldColors.Default,

) {
    // The icons are sized to the field height so they fill a square trailing slot; LARGE takes the
    // large height and every other size falls back to the small one.
    val height = when (size) {
        TextFieldSize.LARGE -> Dimens.largeFieldHeight()
        else -> Dimens.smallFieldHeight()
    }
    // Remembered so the clear button keeps one interaction source across recompositions; with
    // indication set to null, its taps draw no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    CustomTextField(
        modifier = modifier,
        value = value,
        hint = placeholder,
        singleLine = true,
        size = size,
        onValueChange = onValueChange,
        trailingIcon = {
            clearIcon(
                size = height,
                value = value,
                interactionSource = interactionSource,
                onValueChange = onValueChange
            )

        },
        indicatorColor = colors.indicatorColor
    )
}

// Shows a search icon while the field is empty and a clear button once text is entered.
@Composable
private fun clearIcon(
    size: Dp,
    value: String,
    interactionSource: MutableInteractionSource,
    onValueChange: (String) -> Unit,
) {
    // Both blocks share the slot with opposite conditions, so once animations settle exactly one
    // icon shows; typing a first character scales the search icon out as the clear icon scales in.
    AnimatedVisibility(
        visible = value.isEmpty(),
        modifier = Modifier.size(size),
        enter = fadeIn() + scaleIn(),
        exit = scaleOut() + fadeOut(),
        content = SearchFieldSingletons.searchIconLambda
    )
    AnimatedVisibility(
        visible = value.isNotEmpty(),
        modifier = Modifier.size(size).clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = {
                onValueChange("")
            }).testTag("et_search_close_icon"),
        enter = fadeIn() + scaleIn(),
        exit = scaleOut() + fadeOut(),
        content = SearchFieldSingletons.clearIconLambda
    )

}

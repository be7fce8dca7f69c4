/*
 * Draws a one-line, centered, clickable text row and a bottom sheet that lists such rows so the
 * user can pick one entry. ListBoxSheet shows nothing while visible is false. When visible is
 * true, it opens CustomBottomSheet with a lazy column that holds one CustomListBox per item, each
 * tagged with the item's id. A tap hands that item to onSelect, and a dismiss of the sheet calls
 * onClose, so the caller owns and updates the visible flag.
 */
package app.uikit.inputcontrols

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.util.ConfigList
import app.theme.AppTypography
import app.theme.Dimens
import ui.utils.identityModifier as IdentityModifier
import app.uikit.testing.testTag as withTestTag
import com.vpnplanet.free.uikit.R

@Composable
fun CustomListBox(
    modifier: Modifier = Modifier,
    text: String,
    color: Color? = null,
    boxSize: BoxSize? = BoxSize.LARGE,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val textColor = color ?: colorResource(id = R.color.p)
    // Only BoxSize.LARGE gets the larger style and padding; SMALL or a null boxSize both fall
    // through to the smaller values.
    val textStyle = if (boxSize == BoxSize.LARGE)
        AppTypography.mediumStyle22
    else
        AppTypography.normalStyle20
    val verticalPadding = if (boxSize == BoxSize.LARGE)
        Dimens.verticalPaddingLarge
    else
        Dimens.verticalPaddingSmall
    Text(
        modifier = modifier
            .background(colorResource(id = R.color.x))
            .let { modifier ->
                if (enabled) {
                    // Because clickable comes before padding, the whole padded row reacts to taps,
                    // not just the text area.
                    modifier
                        .clickable {
                            onClick()
                        }
                } else {
                    // When disabled, clickable is not added, so taps never reach onClick; the
                    // padding below still applies in both branches.
                    modifier.then(IdentityModifier(Modifier))
                }
            }
            .padding(
                horizontal = Dimens.horizontalPadding,
                vertical = verticalPadding
            ),
        text = text,
        color = textColor,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = textStyle
    )
}

@Composable
fun ListBoxSheet(
    visible: Boolean,
    items: ConfigList<ListBoxSheetItem>,
    onClose: () -> Unit,
    onSelect: (item: ListBoxSheetItem) -> Unit
) {
    if (visible) {
        CustomBottomSheet(
            onDismiss = onClose,
            containerColorRes = R.color.o
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding(),
            ) {
                // Each row keeps the default LARGE size and enabled state, and a null titleColor
                // falls back to the default text color inside CustomListBox.
                items(items) {
                    CustomListBox(
                        modifier = Modifier
                            .fillMaxWidth()
                            .withTestTag(it.id),
                        text = it.title,
                        color = it.titleColor
                    ) {
                        onSelect(it)
                    }
                }
            }
        }
    }
}

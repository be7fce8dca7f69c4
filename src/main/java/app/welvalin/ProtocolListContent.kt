/*
 * Draws the body of the protocol picker sheet: a white column with rounded top corners, a centered
 * handle bar between two equal spacers, and a scrollable list with one row per item. Tapping a row
 * passes that item to onSelect. The composable holds no state of its own, so the caller decides
 * what follows a choice, such as closing the sheet.
 */
package app.welvalin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import app.theme.Dimens
import app.uikit.inputcontrols.CustomListBox
import app.uikit.inputcontrols.ListBoxSheetItem as CustomListBoxItem
import com.vpnplanet.free.uikit.R
import kotlinx.collections.immutable.ImmutableList

@Composable
fun ProtocolsSheetContent(
    items: ImmutableList<CustomListBoxItem>,
    onSelect: (CustomListBoxItem) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(
                RoundedCornerShape(
                    topStart = Dimens.sheetCornerRadius(),
                    topEnd = Dimens.sheetCornerRadius()
                )
            )
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(Dimens.sheetHandleSpacing()))
        // Its size comes from Dimens, and align centers only this child, overriding the column's
        // start alignment.
        Box(modifier = Modifier
            .size(Dimens.sheetHandleWidth(), Dimens.sheetHandleHeight())
            .clip(
                RoundedCornerShape(
                    Dimens.sheetHandleCornerRadius()
                )
            )
            .background(colorResource(R.color.u))
            .align(Alignment.CenterHorizontally)
        )
        Spacer(modifier = Modifier.height(Dimens.sheetHandleSpacing()))
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
        ) {
            // Rows have no keys, so Compose tracks them by position. An empty list leaves just the
            // handle and spacers.
            items(items) { item ->
                CustomListBox(
                    modifier = Modifier.fillMaxWidth(),
                    text = item.title,
                    onClick = { onSelect(item) }
                )
            }
        }
    }
}

/*
 * Builds the row lambda for a lazy server list. Each call reads the server at the given index.
 * While the expanded state is true, it draws a server entry followed by a full-width divider;
 * otherwise it draws nothing. Favourite clicks go to a callback with the item's id, and row clicks
 * go to another callback with the whole item.
 */
package app.servers.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import app.theme.AppTypography
import app.uikit.inputcontrols.CustomServers as CustomServerItem
import app.uikit.inputcontrols.ServerEndIconState
import app.uikit.inputcontrols.TestIdPack
import com.vpnplanet.free.uikit.R

// Row content for the indexed server list; rows are drawn only while the list is expanded.
internal fun ServerListItem(
    servers: List<ServerItem>,
    expanded: MutableState<Boolean>,
    items: List<ServerItem>,
    showFavourite: Boolean,
    onFavouriteClick: (Int) -> Unit,
    isSelected: Boolean,
    onServerClick: (ServerItem) -> Unit,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val item = servers[index]
    if (expanded.value) {
        // The top corners are rounded for index 0, and the bottom corners when index equals
        // items.lastIndex, so the shape follows items even though each row is read from servers.
        // Every row gets the same isSelected value, and hasAds is passed as the premium mark. Each
        // click lambda is remembered per callback and item, so it is rebuilt only when one of them
        // changes.
        CustomServerItem(
            shape = roundedCornerShape(
                index == 0,
                index == items.lastIndex,
            ),
            testIds = TestIdPack(flagId = "id_hotspot_server_bottom_flag", titleId = "id_hotspot_server_bottom_title"),
            text = item.text,
            isPremium = item.hasAds,
            isChecked = isSelected,
            serverIcon = if (showFavourite) ServerEndIconState(
                testId = "id_hotspot_server_bottom_favourite",
                resource = R.drawable.ic_favourite,
                colorRes = if (item.isFavourite) R.color.favourite_active else R.color.divider,
                onClick = remember(onFavouriteClick, item) {
                    { onFavouriteClick(item.id) }
                },
            ) else null,
            flagImageRes = item.loadRes,
            flagResName = item.flagResName,
            onClick = remember(onServerClick, item) { { onServerClick(item) } },
            style = AppTypography.mediumStyle24,
        )
        // Drawn after every row, including the last one.
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(), color = colorResource(
                R.color.divider
            )
        )
    }
}

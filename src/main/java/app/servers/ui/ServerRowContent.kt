package app.servers.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.theme.AppTypography
import app.uikit.inputcontrols.CustomServerItem
import app.uikit.inputcontrols.ServerEndIconState
import app.uikit.inputcontrols.TestIdPack
import com.vpnplanet.free.uikit.R as AppR

/**
 * Draws one server row. The index, checked against servers, decides the corner rounding and the
 * divider.
 */
internal class ServerRowContent(
    private val index: Int,
    private val servers: List<ServerItem>,
    private val server: ServerItem,
    private val showFavourite: Boolean,
    private val onFavouriteClick: (Int) -> Unit,
    private val selected: Boolean,
    private val onRowClick: (ServerItem) -> Unit,
) {
    @Composable
    fun AnimatedVisibilityScope.renderServerRow() {
        Column(Modifier, Arrangement.Top, Alignment.Start) {
            CustomServerItem(
                testIdPackValue = TestIdPack(
                    testIdS = "id_hotspot_server_top_flag",
                    testIdT = "id_hotspot_server_top_title",
                ),
                // Server id 0 is shown under a localized name instead of its own text.
                serverName = if (server.id == 0) stringResource(id = AppR.string.default_server_name) else server.text,
                shape = roundedCornerShape(index == 0, index == servers.lastIndex),
                isFavourite = if (showFavourite) ServerEndIconState(
                    idS = "id_hotspot_server_top_favourite",
                    drawableResId = AppR.drawable.ic_favourite,
                    colorResId = if (server.isFavourite) AppR.color.favourite_selected else AppR.color.outline,
                    click = remember(onFavouriteClick, server) { ServerFavouriteAction(onFavouriteClick, server) },
                ) else null,
                loadRes = server.loadRes,
                flagResName = server.flagResName,
                hasAds = server.hasAds,
                onSelect = remember(server) { ServerRowClickAction(onRowClick, server) },
                isSelected = selected,
                serverTitleTextStyle = AppTypography.mediumStyle24,
            )
            // A divider follows the id-0 row and the last row. A lone id-0 row still gets only one
            // divider.
            if (server.id == 0 || index == servers.lastIndex) {
                HorizontalDivider(Modifier.fillMaxWidth(), color = colorResource(AppR.color.outline))
            }
        }
    }
}

/*
 * Draws one server row as a CustomServers item followed by an optional divider. roundedCornerShape
 * is told whether the row is first (index 0) and last (servers.lastIndex), so its shape depends on
 * position within servers. The favourite icon exists only when showFavourite is true, and its
 * colour follows server.isFavourite. Clicks are wrapped in remembered ServerFavouriteAction and
 * ServerRowClickAction objects. The icon reports the server id, while the row reports the whole
 * server.
 */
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
import app.uikit.inputcontrols.CustomServers as CustomServerItem
import app.uikit.inputcontrols.ServerEndIconState
import app.uikit.inputcontrols.TestIdPack
import com.vpnplanet.free.uikit.R as AppR

internal class ServerRowContent(
    private val index: Int,
    private val servers: List<ServerItem>,
    private val server: ServerItem,
    private val showFavourite: Boolean,
    private val onFavouriteClick: (Int) -> Unit,
    private val selected: Boolean,
    private val onRowClick: (ServerItem) -> Unit,
) {
    /**
     * As an extension on AnimatedVisibilityScope, this can only be called from inside an
     * AnimatedVisibility content block.
     */
    @Composable
    fun AnimatedVisibilityScope.renderServerRow() {
        Column(Modifier, Arrangement.Top, Alignment.Start) {
            CustomServerItem(
                testIds = TestIdPack(
                    flagId = "id_hotspot_server_top_flag",
                    titleId = "id_hotspot_server_top_title",
                ),
                // Server id 0 is shown under a localized name instead of its own text.
                text = if (server.id == 0) stringResource(id = AppR.string.recommended_server) else server.text,
                shape = roundedCornerShape(index == 0, index == servers.lastIndex),
                serverIcon = if (showFavourite) ServerEndIconState(
                    testId = "id_hotspot_server_top_favourite",
                    resource = AppR.drawable.ic_favourite,
                    colorRes = if (server.isFavourite) AppR.color.favourite_selected else AppR.color.outline,
                    onClick = remember(onFavouriteClick, server) { ServerFavouriteAction(onFavouriteClick, server) },
                ) else null,
                flagImageRes = server.loadRes,
                flagResName = server.flagResName,
                isPremium = server.hasAds,
                onClick = remember(onRowClick, server) { ServerRowClickAction(onRowClick, server) },
                isChecked = selected,
                style = AppTypography.mediumStyle24,
            )
            // A divider follows the id-0 row and the final row. With three servers and none of id
            // 0, only index 2 gets one.
            if (server.id == 0 || index == servers.lastIndex) {
                HorizontalDivider(Modifier.fillMaxWidth(), color = colorResource(AppR.color.outline))
            }
        }
    }
}

/*
 * Maps domain Server objects to ServerItem rows for the UI, translating the server type and
 * category enums into their UI counterparts.
 */
package app.mapping.ui

import app.server.Server
import app.server.ServerCategory
import app.servers.ui.ServerItem
import app.servers.ui.ServerType
import app.servers.ui.UiCategory
import ui.utils.IntConverter

/**
 * The flag resource name is "flag_" plus countryCode, so "de" gives "flag_de".
 */
fun Server.toUiItem(): ServerItem = ServerItem(
    id = id,
    text = name,
    loadRes = IntConverter.toResource(load),
    flagResName = "flag_$countryCode",
    hasAds = hasAds,
    isFavourite = isFavourite,
    type = when (type) {
        app.server.ServerType.PREMIUM -> ServerType.Premium
        app.server.ServerType.PUBLIC -> ServerType.Public
    },
    category = when (category) {
        // Only these four categories have a UI category; any other value gives the item a null
        // category.
        ServerCategory.Streaming -> UiCategory.Streaming
        ServerCategory.Gaming -> UiCategory.Gaming
        ServerCategory.Torrenting -> UiCategory.Torrenting
        ServerCategory.DoubleVpn -> UiCategory.DoubleVpn
        else -> null
    },
    ipChangeAvailable = isIke2SwitchAvailable,
    nodeId = nodeId,
)

/**
 * Keeps list order and size, one item per server.
 */
fun List<Server>.toUiItems(): List<ServerItem> = map { it.toUiItem() }

/*
 * Describes one server row: display text, flag, ad and favourite marks, type, category and node.
 */
package app.servers.ui

data class ServerItem(
    val id: Int,
    val text: String,
    val loadRes: Int?,
    val flagResName: String,
    val hasAds: Boolean,
    val isFavourite: Boolean,
    val type: ServerType,
    val category: UiCategory?,
    val ipChangeAvailable: Boolean,
    val nodeId: Int,
    val subtitle: String? = null,
)

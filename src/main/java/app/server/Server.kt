/*
 * An immutable data-class record of one server's properties, with a shared set of two special node
 * ids kept in its companion object.
 */
package app.server

data class Server(
    val id: Int,
    val countryCode: String,
    val name: String,
    val load: Double,
    val type: ServerType,
    val isIke2SwitchAvailable: Boolean,
    val isNearest: Boolean,
    val isFavourite: Boolean,
    val category: ServerCategory,
    val nodeId: Int,
    val isTorrent: Boolean,
    val hasAds: Boolean,
) {
    companion object {
        val specialNodeIds = setOf(54, 68)
    }
}

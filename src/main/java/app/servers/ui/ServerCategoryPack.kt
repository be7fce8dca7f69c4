/*
 * Groups one category's servers with its integer image and title values.
 */
package app.servers.ui

import app.util.ConfigList

data class ServerCategoryPack(
    val image: Int,
    val title: Int,
    val category: UiCategory,
    val servers: ConfigList<ServerItem>
)

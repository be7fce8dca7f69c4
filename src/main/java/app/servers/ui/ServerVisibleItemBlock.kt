/*
 * Renders the server at items[index] as a ServerRowContent row inside AnimatedVisibility, which
 * shows or hides the row as visibleState.value changes. Each call builds a fresh ServerRowContent.
 * The row is taken from items, but its shape and divider compare index against servers.lastIndex.
 */
package app.servers.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ServerVisibleItemBlock(
    private val items: List<ServerItem>,
    private val columnScope: ColumnScope,
    private val visibleState: MutableState<Boolean>,
    private val servers: List<ServerItem>,
    private val showFavourite: Boolean,
    private val onFavouriteClick: (Int) -> Unit,
    private val selected: Boolean,
    private val onRowClick: (ServerItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val server = items[index]
        // The ColumnScope receiver selects the column overload of AnimatedVisibility, whose
        // default enter and exit animations expand and shrink vertically.
        with(columnScope) {
            AnimatedVisibility(visibleState.value) {
                with(
                    ServerRowContent(
                        index = index,
                        servers = servers,
                        server = server,
                        showFavourite = showFavourite,
                        onFavouriteClick = onFavouriteClick,
                        selected = selected,
                        onRowClick = onRowClick,
                    ),
                ) {
                    renderServerRow()
                }
            }
        }
    }
}

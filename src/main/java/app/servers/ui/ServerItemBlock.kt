/*
 * Renders one category row of a lazy list. invoke reads categories[index], shows it in a
 * CategorySection, and adds a divider when index is lastList's last index. Server taps go through
 * a ServerSelectHandler, so they reach onServerSelected only when selectable is true and onBlocked
 * otherwise. Favourite taps are forwarded only when they carry an Int.
 */
package app.servers.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import app.servers.components.CategorySection
import app.util.ConfigList
import com.vpnplanet.free.uikit.R as AppR

internal class ServerItemBlock(
    private val categories: List<ServerCategoryPack>,
    private val selectable: Boolean,
    private val onBlocked: () -> Unit,
    private val onFavouriteClick: (Int) -> Unit,
    private val expanded: Boolean,
    private val lastList: ConfigList<*>,
    private val onServerSelected: (ServerItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = categories[index]
        // remember is keyed on all three inputs, so the same handler instance survives
        // recompositions and is rebuilt only when one of them changes.
        val onSelect = remember(selectable, onServerSelected, onBlocked) { ServerSelectHandler(selectable, onServerSelected, onBlocked) }
        val onFavourite = remember(onFavouriteClick) { IndexSelectHandler(onFavouriteClick) }
        // A tap on the header passes no server: that is the blocked (non-premium) case.
        CategorySection(
            modifier = Modifier.fillMaxWidth().background(colorResource(AppR.color.server_list_background)),
            serverCategoryPack = category,
            isPremium = selectable,
            onClick = { if (it is ServerItem) onSelect(it) else onBlocked() },
            onFavouriteClick = { if (it is Int) onFavourite(it) },
            isSelected = expanded,
        )
        // The divider depends on lastList's size rather than on categories. With a three-element
        // lastList, only index 2 gets it.
        if (index == (lastList).lastIndex) {
            HorizontalDivider(Modifier.fillMaxWidth(), color = colorResource(AppR.color.outline))
        }
    }
}

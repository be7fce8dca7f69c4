/*
 * Keeps a shared lazy-list item lambda that adds a bottom spacer with the theme's list spacing
 * height.
 */
package app.servers.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.Dimens

object ServersScreenSingletons {
    /**
     * Stored once in the object, so every caller reuses the same lambda instance.
     */
    val composableLambda: (@Composable LazyItemScope.() -> Unit) = { spacerItem() }

    @Composable
    private fun LazyItemScope.spacerItem() {
        Spacer(modifier = Modifier.height(Dimens.listBottomSpacing()))
    }
}

/*
 * Holds composable lambdas as object properties, so each is created once and every caller shares
 * the same instance, which stays stable across recompositions. Two lambdas draw input icons with
 * the same tint resource. The third lays out a sample SearchField with fixed text and a change
 * handler that does nothing.
 */
package app.uikit.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import app.uikit.inputcontrols.InputIcons
import com.vpnplanet.free.uikit.R

internal object SearchFieldSingletons {

    val searchIconLambda: @Composable (AnimatedVisibilityScope) -> Unit = {
        InputIcons.icon(
            iconRes = R.drawable.I,
            tintRes = R.color.f
        )
    }

    val clearIconLambda: @Composable (AnimatedVisibilityScope) -> Unit = {
        InputIcons.icon(
            iconRes = R.drawable.n,
            tintRes = R.color.f
        )
    }

    val columnLambda: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(space = 10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SearchField(value = "Text", onValueChange = {})
        }
    }
}

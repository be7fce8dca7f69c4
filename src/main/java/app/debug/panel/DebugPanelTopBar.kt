/*
 * Builds the debug panel's top bar, with a back icon on the left and a single reset icon on the
 * right, each calling the handler the caller supplies.
 */
package app.debug.panel

import androidx.compose.runtime.Composable
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.util.Lists
import com.vpnplanet.free.uikit.R

@Composable
fun DebugPanelTopBar(onBack: () -> Unit, onReset: () -> Unit) {
    // Every testId is an empty string, so these controls carry no test tag of their own.
    NavigationBar(
        style = NavigationLabel.WithTitle(testId = "", title = "Debug Panel"),
        leadingIcon = NavigationIcon(
            testId = "",
            resource = R.drawable.k,
            color = R.color.s,
            action = onBack
        ),
        trailingIcons = Lists.of(
            NavigationIcon(
                testId = "",
                resource = android.R.drawable.ic_menu_close_clear_cancel,
                color = R.color.s,
                action = onReset
            ),
        )
    )
}

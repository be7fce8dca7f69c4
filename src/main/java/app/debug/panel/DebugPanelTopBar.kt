package app.debug.panel

import androidx.compose.runtime.Composable
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.util.Lists
import com.vpnplanet.free.uikit.R

@Composable
fun DebugPanelTopBar(onBack: () -> Unit, onReset: () -> Unit) {
    // The back icon calls onBack, and the single action, using the platform close icon, calls
    // onReset. Both icons share one tint and have empty titles.
    NavigationBar(
        icon = null,
        label = NavigationLabel.WithTitle(subTitle = "", title = "Debug Panel"),
        navIcon = NavigationIcon(
            title = "",
            res = R.drawable.k,
            tint = R.color.s,
            onClick = onBack
        ),
        actions = Lists.of(
            NavigationIcon(
                title = "",
                res = android.R.drawable.ic_menu_close_clear_cancel,
                tint = R.color.s,
                onClick = onReset
            ),
        )
    )
}

/*
 * Draws a rounded, outlined segmented control with three equal-width tabs for picking the app
 * environment. The AppEnvironment passed in decides which tab is highlighted. Tapping a tab only
 * reports a SettingsEvent to the caller, so the highlight moves only once the caller supplies a
 * new state.
 */
package app.debug.panel

import app.debug.panel2.SettingsEvent
import app.theme.AppTypography
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brivofen.globalconfig.build.AppEnvironment
import com.vpnplanet.free.uikit.R

@Composable
fun environmentSelector(
    state: AppEnvironment,
    onSelect: (SettingsEvent) -> Unit
) {
    // Clipping before drawing the border keeps the selected tab's fill inside the 24 dp rounded
    // corners.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(24.dp))
            .border(
                1.dp,
                colorResource(R.color.primary),
                RoundedCornerShape(24.dp)
            )
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        environmentTab(
            label = "Prod",
            selected = state == AppEnvironment.PROD
        ) { onSelect(SettingsEvent.OpenProdEnvironment) }
        // The tab labelled "Dev" is tied to AppEnvironment.PRE_PROD.
        environmentTab(
            label = "Dev",
            selected = state == AppEnvironment.PRE_PROD
        ) { onSelect(SettingsEvent.OpenPreProdEnvironment) }
        environmentTab(
            label = "Custom",
            selected = state == AppEnvironment.CUSTOM
        ) { onSelect(SettingsEvent.OpenCustomEnvironment) }
    }
}

@Composable
private fun RowScope.environmentTab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Colours invert on selection: a primary fill with on_primary text when selected, and a
    // transparent fill with primary text otherwise.
    val backgroundColor = if (selected) colorResource(R.color.primary) else Color.Transparent
    val textColor = colorResource(if (selected) R.color.on_primary else R.color.primary)
    // weight(1f) splits the row width equally between the tabs. wrapContentHeight comes after the
    // 60 dp height, background and clickable, so the text is centred vertically while the fill and
    // tap area cover the full 60 dp.
    Text(
        text = label,
        modifier = Modifier
            .weight(1f)
            .height(60.dp)
            .background(backgroundColor)
            .clickable { onClick() }
            .wrapContentHeight(),
        color = textColor,
        textAlign = TextAlign.Center,
        style = AppTypography.tabTextStyle()
    )
}

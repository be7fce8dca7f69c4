package app.uikit.scroll

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.vpnplanet.free.uikit.R

/**
 * A thin vertical thumb over the end edge of a scrolled column, sized by the visible share of the
 * content and placed by the scroll position. Nothing is drawn while the content fits.
 */
@Composable
fun Scrollbar(state: ScrollState, modifier: Modifier = Modifier) {
    val color = colorResource(id = R.color.u)
    Canvas(modifier = modifier.fillMaxHeight().width(4.dp)) {
        val max = state.maxValue
        if (max <= 0 || max == Int.MAX_VALUE) return@Canvas
        val viewport = size.height
        val thumb = viewport * viewport / (viewport + max)
        val top = (viewport - thumb) * state.value / max
        drawRoundRect(
            color = color,
            topLeft = Offset(0f, top),
            size = Size(size.width, thumb),
            cornerRadius = CornerRadius(size.width / 2)
        )
    }
}

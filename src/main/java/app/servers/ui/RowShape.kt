package app.servers.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import app.theme.Dimens

/**
 * The shape of one row of a server list: the first row rounds its top corners and the last its
 * bottom ones, so the rows together form one card.
 */
internal fun roundedCornerShape(roundTop: Boolean, roundBottom: Boolean): Shape {
    val top = if (roundTop) Dimens.cornerRadius else 0.dp
    val bottom = if (roundBottom) Dimens.cornerRadius else 0.dp
    return RoundedCornerShape(topStart = top, topEnd = top, bottomEnd = bottom, bottomStart = bottom)
}

/*
 * Converts dp and sp values to pixels with the receiver Density, returning zero when the input is
 * unspecified.
 */
package ui.utils

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isUnspecified

fun Density.dpSizeRoundToIntSize(size: DpSize): IntSize {
    if (size != DpSize.Unspecified) {
        return IntSize(
            size.width.roundToPx(),
            size.height.roundToPx(),
        )
    }
    return IntSize.Zero
}

fun Density.fontsp(sp: Int): TextUnit = sp.toSp()

fun Density.spRoundToPx(size: TextUnit): Int {
    if (size.isUnspecified) return 0
    return size.roundToPx()
}

/**
 * Truncates rather than rounds: 2.6 px gives 2 here but 3 from spRoundToPx.
 */
fun Density.spToIntPx(size: TextUnit): Int {
    if (size.isUnspecified) return 0
    return size.toPx().toInt()
}

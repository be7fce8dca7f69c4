/*
 * Builds a 24 dp cross from two stroked diagonals on the first read of ClearIcon, and caches it in
 * the private variable below so later reads return the same instance.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

val ClearIcon: ImageVector
    get() {
        // Cache the icon to avoid recreation
        if (_ClearIcon != null) {
            return _ClearIcon!!
        }
        // The viewport matches the 24 dp default size, so one unit is one dp. The lines span 6 to
        // 18, which leaves a margin of 6 units on every side.
        _ClearIcon = ImageVector.Builder(name = "ClearIcon", defaultWidth = 24.dp, defaultHeight =
                24.dp, viewportWidth = 24f, viewportHeight = 24f).apply {
            // First line (X part 1)
            path(
                fill = null,
                fillAlpha = 1.0f,
                stroke = SolidColor(Color(0xFF787878)),
                strokeAlpha = 1.0f,
                strokeLineWidth = 2.0f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // With fill set to null, only the 2-unit stroke draws. Each round cap adds a
                // half-circle of radius 1 at the endpoint, so the ink reaches x and y values from
                // 5 to 19.
                moveTo(18f, 6f)
                lineTo(6f, 18f)
            }
            // Second line (X part 2)
            path(
                fill = null,
                fillAlpha = 1.0f,
                stroke = SolidColor(Color(0xFF787878)),
                strokeAlpha = 1.0f,
                strokeLineWidth = 2.0f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // This diagonal crosses the first one at the viewport centre (12, 12).
                moveTo(6f, 6f)
                lineTo(18f, 18f)
            }
        }.build()
        return _ClearIcon!!
    }

/**
 * Null until the getter first runs; after that it holds the built vector.
 */
private var _ClearIcon: ImageVector? = null

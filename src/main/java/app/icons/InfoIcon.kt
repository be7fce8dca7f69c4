/*
 * Builds a 24 dp icon of an open ring with a check mark on the first read of InfoIcon, and caches
 * it in the private variable below so later reads return the same instance.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

val InfoIcon: ImageVector
    get() {
        if (_InfoIcon != null) {
            return _InfoIcon!!
        }
        _InfoIcon = ImageVector.Builder(name = "InfoIcon", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // Only fill, stroke and the stroke width, cap and join are passed here; every other
            // path parameter takes the builder's default.
            path(
                fill = null,
                stroke = SolidColor(Color(0xFFFFFFFF)),
                strokeLineWidth = 2.0f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // The ring starts at (22, 11.08), rises to (22, 12) and curves down, left and up
                // around the centre, ending at (16.07, 2.86). This leaves the upper-right gap
                // where the check mark begins.
                moveTo(22.0f, 11.08f)
                verticalLineTo(12.0f)
                curveTo(21.999f, 14.156f, 21.301f, 16.254f, 20.009f, 17.982f)
                curveTo(18.718f, 19.709f, 16.903f, 20.972f, 14.835f, 21.584f)
                curveTo(12.767f, 22.195f, 10.557f, 22.122f, 8.534f, 21.374f)
                curveTo(6.512f, 20.627f, 4.785f, 19.246f, 3.611f, 17.437f)
                curveTo(2.437f, 15.628f, 1.88f, 13.488f, 2.022f, 11.336f)
                curveTo(2.164f, 9.184f, 2.997f, 7.136f, 4.398f, 5.497f)
                curveTo(5.799f, 3.858f, 7.693f, 2.715f, 9.796f, 2.24f)
                curveTo(11.9f, 1.765f, 14.1f, 1.982f, 16.07f, 2.86f)
            }
            path(
                fill = null,
                stroke = SolidColor(Color(0xFFFFFFFF)),
                strokeLineWidth = 2.0f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // The check mark starts at (22, 4) inside the ring's gap, runs down to (12,
                // 14.01), then turns up to end at (9, 11.01).
                moveTo(22.0f, 4.0f)
                lineTo(12.0f, 14.01f)
                lineTo(9.0f, 11.01f)
            }
        }.build()
        return _InfoIcon!!
    }

/**
 * The suppression covers the leading-underscore name. The variable is null until the getter first
 * runs.
 */
@Suppress("ObjectPropertyName")
private var _InfoIcon: ImageVector? = null

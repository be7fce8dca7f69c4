package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * The warning snack's icon: an open triangle with an exclamation mark, white strokes like
 * [InfoIcon]. Created on first read and kept in _WarningIcon.
 */
val WarningIcon: ImageVector
    get() {
        if (_WarningIcon != null) {
            return _WarningIcon!!
        }
        _WarningIcon = ImageVector.Builder(name = "WarningIcon", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(
                fill = null,
                stroke = SolidColor(Color(0xFFFFFFFF)),
                strokeLineWidth = 2.0f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                moveTo(12.0f, 3.0f)
                lineTo(22.0f, 20.0f)
                lineTo(2.0f, 20.0f)
                close()
            }
            path(
                fill = null,
                stroke = SolidColor(Color(0xFFFFFFFF)),
                strokeLineWidth = 2.0f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                moveTo(12.0f, 9.0f)
                lineTo(12.0f, 13.0f)
                moveTo(12.0f, 17.0f)
                lineTo(12.01f, 17.0f)
            }
        }.build()
        return _WarningIcon!!
    }

@Suppress("ObjectPropertyName")
private var _WarningIcon: ImageVector? = null

/*
 * Builds the app logo as a Compose ImageVector on the first read of AppLogoIcon and keeps it in
 * the private variable below, so later reads return the same instance. When the cache is empty,
 * the getter adds eight paths to a single builder, stores the built vector and then returns it.
 * Paths paint in the order they are added. The gradient disc therefore sits at the bottom, and
 * each later shape covers what came before it: the swoosh, the dot, two translucent highlights, a
 * faint shadow, and two bands that frame the disc.
 */
package app.icons

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

val AppLogoIcon: ImageVector
    get() {
        // A non-null cache means the vector has already been built, so the getter returns it
        // without rebuilding any of the eight paths.
        if (_AppLogo != null) {
            return _AppLogo!!
        }
        // The viewport and the default size are both 100, so one path unit is one dp at default
        // size; drawn at 48 dp, every coordinate scales by 0.48.
        _AppLogo = ImageVector.Builder(name = "AppLogo", defaultWidth = 100.0.dp, defaultHeight =
                100.0.dp, viewportWidth = 100.0f, viewportHeight = 100.0f).apply {
            // Main circle
            path(
                fill = Brush.linearGradient(
                    0.39f to Color(0xFFFF3A3A),
                    0.72f to Color(0xFFD64D12),
                    0.75f to Color(0xFF70AF09),
                    start = Offset(10.12f, -16.61f),
                    end = Offset(69.05f, 83.77f)
                ),
                strokeLineMiter = 4f
            ) {
                // The disc is drawn as two half arcs. The path moves to the centre (51.43, 50),
                // steps left by the radius 38.95 to x 12.48, arcs 77.9 right to x 90.38 and then
                // arcs back. A single arc that ended where it started would draw nothing under the
                // SVG arc rules that these commands follow.
                moveTo(51.43f, 50f)
                moveToRelative(-38.95f, 0f)
                arcToRelative(38.95f, 38.95f, 0f, isMoreThanHalf = true, isPositiveArc = true, 77.9f, 0f)
                arcToRelative(38.95f, 38.95f, 0f, isMoreThanHalf = true, isPositiveArc = true, -77.9f, 0f)
            }

            // Light swoosh (even-odd fill)
            path(
                fill = SolidColor(Color(0xFFD7DEED)),
                fillAlpha = 1f,
                strokeAlpha = 1f,
                pathFillType = PathFillType.EvenOdd,
                strokeLineMiter = 4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // The swoosh is one closed outline with thin, pointed ends. Because the fill is
                // even-odd, any region the outline encloses twice is left unfilled instead of
                // being painted over again.
                moveTo(7.47f, 63.84f)
                curveTo(8.14f, 63.01f, 9.43f, 63.14f, 9.96f, 64.06f)
                curveTo(10.3f, 64.66f, 10.21f, 65.4f, 9.76f, 65.91f)
                curveTo(7.11f, 68.9f, 5.97f, 71.22f, 6.73f, 72.54f)
                curveTo(9.17f, 76.79f, 30.3f, 69.13f, 53.92f, 55.41f)
                curveTo(54.74f, 54.94f, 55.54f, 54.47f, 56.34f, 53.99f)
                curveTo(56.62f, 53.83f, 56.78f, 53.52f, 56.78f, 53.2f)
                // This curve and the one ending at (66.66, 63.08) carry the swoosh through points
                // 9.88 above and 9.88 below (66.66, 53.2). That point is the centre of the dot
                // drawn next, whose radius is 4.94, so the swoosh bulges around the dot.
                curveTo(56.78f, 47.74f, 61.2f, 43.32f, 66.66f, 43.32f)
                curveTo(69.59f, 43.32f, 72.76f, 43.4f, 75.12f, 41.67f)
                curveTo(86.89f, 33.05f, 93.89f, 25.71f, 92.27f, 22.89f)
                curveTo(91.54f, 21.63f, 89.17f, 21.42f, 85.57f, 22.1f)
                curveTo(84.92f, 22.23f, 84.26f, 21.94f, 83.93f, 21.37f)
                curveTo(83.41f, 20.47f, 83.94f, 19.33f, 84.96f, 19.18f)
                curveTo(92.04f, 18.14f, 97.05f, 19.01f, 98.81f, 22.07f)
                curveTo(102.1f, 27.8f, 93.04f, 39.63f, 77.27f, 51.66f)
                curveTo(76.79f, 52.02f, 76.55f, 52.6f, 76.55f, 53.2f)
                curveTo(76.55f, 58.66f, 72.12f, 63.08f, 66.66f, 63.08f)
                curveTo(66.39f, 63.08f, 66.12f, 63.07f, 65.85f, 63.05f)
                curveTo(63.42f, 62.85f, 60.83f, 62.75f, 58.72f, 63.98f)
                curveTo(32.14f, 79.4f, 7f, 85.65f, 2.57f, 77.93f)
                curveTo(0.75f, 74.76f, 2.7f, 69.74f, 7.47f, 63.84f)
                close()
            }

            // Small dot
            path(
                fill = SolidColor(Color(0xFF87AB49)),
                fillAlpha = 1f,
                strokeAlpha = 1f,
                pathFillType = DefaultFillType,
                strokeLineMiter = 4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // The dot uses the same two-half-arc method as the disc. It starts at the centre
                // (66.66, 53.2), steps left 4.94 to x 61.72, arcs 9.88 right and then arcs back.
                moveTo(66.66f, 53.2f)
                moveToRelative(-4.94f, 0f)
                arcToRelative(4.94f, 4.94f, 0f, isMoreThanHalf = true, isPositiveArc = true, 9.88f, 0f)
                arcToRelative(4.94f, 4.94f, 0f, isMoreThanHalf = true, isPositiveArc = true, -9.88f, 0f)
            }

            // Large translucent highlight
            path(
                fill = SolidColor(Color(0xFFEAEBEF)),
                fillAlpha = 0.32f,
                strokeAlpha = 0.32f,
                pathFillType = DefaultFillType,
                strokeLineMiter = 4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // A fillAlpha of 0.32 lets the disc beneath show through this highlight.
                // strokeAlpha has no visible effect because no stroke brush is given.
                moveTo(31.47f, 36.68f)
                curveTo(29.07f, 42.6f, 29.83f, 48.84f, 26.89f, 47.65f)
                curveTo(23.95f, 46.46f, 23.51f, 40.7f, 25.9f, 34.78f)
                curveTo(28.3f, 28.86f, 32.63f, 25.02f, 35.57f, 26.21f)
                curveTo(38.51f, 27.41f, 33.87f, 30.76f, 31.47f, 36.68f)
                close()
            }

            // Small translucent highlight
            path(
                fill = SolidColor(Color(0xFFEAEBEF)),
                fillAlpha = 0.32f,
                strokeAlpha = 0.32f,
                pathFillType = DefaultFillType,
                strokeLineMiter = 4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // Four curves joining (29.62, 53.53), (27.61, 57.32), (24.82, 54.06) and (26.83,
                // 50.26) close a small oval, filled with the same translucent settings as the
                // larger highlight.
                moveTo(29.62f, 53.53f)
                curveTo(29.84f, 55.48f, 28.93f, 57.18f, 27.61f, 57.32f)
                curveTo(26.28f, 57.47f, 25.03f, 56.01f, 24.82f, 54.06f)
                curveTo(24.6f, 52.11f, 25.5f, 50.41f, 26.83f, 50.26f)
                curveTo(28.16f, 50.12f, 29.41f, 51.58f, 29.62f, 53.53f)
                close()
            }

            // Faint shadow
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 0.1f,
                strokeAlpha = 0.1f,
                pathFillType = DefaultFillType,
                strokeLineMiter = 4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // At a fillAlpha of 0.1, this shape blends over the disc and swoosh at only a
                // tenth of its colour's weight.
                moveTo(39.93f, 79.67f)
                curveTo(38.58f, 78.89f, 39.22f, 77.58f, 42.51f, 76.49f)
                curveTo(49.44f, 74.97f, 48.27f, 78.04f, 58.25f, 76.86f)
                curveTo(68.22f, 75.68f, 73.48f, 71.57f, 76.13f, 68.86f)
                curveTo(78.25f, 66.7f, 80.21f, 63.77f, 80.12f, 64.8f)
                curveTo(79.67f, 67f, 76.02f, 72.79f, 65.07f, 78.38f)
                curveTo(51.37f, 85.37f, 42f, 80.87f, 39.93f, 79.67f)
                close()
            }

            // Top arc
            path(
                fill = SolidColor(Color(0xFFD7DEED)),
                fillAlpha = 1f,
                strokeAlpha = 1f,
                pathFillType = DefaultFillType,
                strokeLineMiter = 4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // This band is filled, not stroked. Its outline runs out along an outer curve from
                // (84.68, 24.62) to (11.03, 39.15), turns through a rounded end near (17.21,
                // 68.79), and returns along an inner curve through (16.42, 40.6).
                moveTo(83.97f, 28.44f)
                curveTo(85.26f, 27.58f, 85.61f, 25.84f, 84.68f, 24.62f)
                curveTo(78.73f, 16.83f, 70.22f, 11.35f, 60.6f, 9.19f)
                curveTo(50.06f, 6.82f, 39.03f, 8.62f, 29.79f, 14.2f)
                curveTo(20.55f, 19.78f, 13.83f, 28.72f, 11.03f, 39.15f)
                curveTo(8.47f, 48.67f, 9.37f, 58.76f, 13.5f, 67.64f)
                curveTo(14.15f, 69.04f, 15.86f, 69.53f, 17.21f, 68.79f)
                curveTo(18.56f, 68.05f, 19.04f, 66.35f, 18.41f, 64.95f)
                curveTo(14.96f, 57.33f, 14.24f, 48.73f, 16.42f, 40.6f)
                curveTo(18.85f, 31.56f, 24.67f, 23.82f, 32.68f, 18.98f)
                curveTo(40.68f, 14.14f, 50.25f, 12.58f, 59.37f, 14.63f)
                curveTo(67.59f, 16.48f, 74.87f, 21.12f, 80.01f, 27.71f)
                curveTo(80.96f, 28.93f, 82.69f, 29.29f, 83.97f, 28.44f)
                close()
            }

            // Bottom arc
            path(
                fill = SolidColor(Color(0xFFD7DEED)),
                fillAlpha = 1f,
                strokeAlpha = 1f,
                pathFillType = DefaultFillType,
                strokeLineMiter = 4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // The bottom band follows the same outer-curve, rounded-end, inner-curve pattern
                // as the top band, on the opposite side of the disc. Its outer curve reaches
                // (93.24, 48.6) and its inner curve returns from (87.67, 49.16).
                moveTo(27.57f, 80.9f)
                curveTo(26.63f, 82.12f, 26.85f, 83.89f, 28.13f, 84.74f)
                curveTo(34.12f, 88.76f, 41.06f, 91.17f, 48.28f, 91.71f)
                curveTo(56.43f, 92.33f, 64.58f, 90.54f, 71.73f, 86.57f)
                curveTo(78.88f, 82.61f, 84.71f, 76.63f, 88.5f, 69.39f)
                curveTo(91.85f, 62.97f, 93.48f, 55.81f, 93.24f, 48.6f)
                curveTo(93.18f, 47.06f, 91.81f, 45.94f, 90.27f, 46.1f)
                curveTo(88.74f, 46.25f, 87.63f, 47.62f, 87.67f, 49.16f)
                curveTo(87.81f, 55.28f, 86.4f, 61.35f, 83.55f, 66.8f)
                curveTo(80.26f, 73.08f, 75.21f, 78.25f, 69.02f, 81.69f)
                curveTo(62.83f, 85.13f, 55.76f, 86.68f, 48.7f, 86.14f)
                curveTo(42.57f, 85.68f, 36.67f, 83.67f, 31.55f, 80.31f)
                curveTo(30.26f, 79.47f, 28.51f, 79.68f, 27.57f, 80.9f)
                close()
            }
        }.build()
        // The assignment just above means the cached value is non-null at this point.
        return _AppLogo!!
    }

/**
 * The suppression covers the leading-underscore name. The variable stays null until the getter
 * first runs, and after that it holds the built vector, because nothing else in the file assigns
 * it.
 */
@Suppress("ObjectPropertyName")
private var _AppLogo: ImageVector? = null

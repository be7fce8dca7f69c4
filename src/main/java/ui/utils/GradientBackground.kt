/*
 * Draws a linear gradient behind content at a given angle in degrees. The angle is folded into 0
 * to 360, and the height and width are projected onto the gradient direction. From these the code
 * picks start and end points for each quadrant or axis, then fills the whole draw area with a
 * linear gradient between them.
 */
package ui.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * then appends the drawBehind step to the existing chain, and drawBehind paints before the
 * content.
 */
fun Modifier.gradientBackground(colors: List<Color>, angle: Float): Modifier {
    return this.then(Modifier.drawBehind { drawGradient(angle, colors) })
}

/**
 * 绘制渐变
 */
private fun DrawScope.drawGradient(angle: Float, colors: List<Color>) {
    // For 45° on a 100 by 100 box, angleF is 45, ver about 70.7, and hor, ver1, ver3 and hor3 each
    // 50, giving start (-50, 50) and end (50, 150).
    val w = size.width
    val h = size.height

    // 将输入的角度换算到 0~360 度内
    var newAngle = angle % 360f
    // Kotlin's % keeps the sign, so -90 stays -90 and becomes 270 here; 360 folds to 0.
    if (newAngle < 0) newAngle += 360f

    // 在0~90度上的角度
    val angleF = ((90.0f - newAngle.toDouble().mod(90.0))).toFloat()

    // 垂直边长 ，即垂直方向到(0,0) 的距离
    val ver = abs(h * cos(Math.toRadians(angleF.toDouble())))
    // 水平边长，即水平方向到(0,0)的距离
    val hor = abs(ver * sin(Math.toRadians(angleF.toDouble()))).toFloat()
    // 梯形上边长度
    val ver1 = abs(ver * cos(Math.toRadians(angleF.toDouble()))).toFloat()


    // 宽度在该角度上的投影长度
    val widthProjection = abs(w * cos(Math.toRadians(angleF.toDouble())))

    // 梯形下边长度
    val ver3 = abs(widthProjection * cos(Math.toRadians(angleF.toDouble()))).toFloat()
    // 水平边长
    val hor3 = abs(widthProjection * sin(Math.toRadians(angleF.toDouble()))).toFloat()



    //  根据角度计算起始点位置
    val baseFixArr = if (newAngle > 0.0f && newAngle < 90.0f) {
        // 角度在第一象限
        arrayOf(0.0f - hor, h - ver1, w - ver3, h + hor3)

    } else if (newAngle == 90.0f) {
        // 角度在y轴
        arrayOf(0.0f, 0.0f, 0.0f, h)

    } else if (newAngle > 90f && newAngle < 180.0f) {
        // 角度在第二象限
        arrayOf(0.0f + ver3, 0.0f - hor3, 0.0f - hor, h - ver1)
    } else if (newAngle == 180.0f) {
        // 角度在x 轴负坐标方向
        arrayOf(w, 0.0f, 0.0f, 0.0f)

    } else if (newAngle > 180f && newAngle < 270.0f) {
        // 角度在第三象限
        arrayOf(w + hor, 0.0f + ver1, 0.0f + ver3, 0.0f - hor3)

    } else if (newAngle == 270f) {
        //角度在y 负轴方向
        arrayOf(w, h, w, 0.0f)

    } else if (newAngle > 270f && newAngle < 360.0f) {
        // 角度在第四象限
        arrayOf(w - ver3, h + hor3, w + hor, 0.0f + ver1)

    } else {
        // 0 度 ，x 正轴方向
        arrayOf(0.0f, h, w, h)
    }


    // 最终结果
    val start = Offset(baseFixArr[0], baseFixArr[1])
    // Axis cases: 0° runs (0,h) to (w,h), 90° runs (0,0) to (0,h), 180° runs (w,0) to (0,0), and
    // 270° runs (w,h) to (w,0).
    val end = Offset(baseFixArr[2], baseFixArr[3])

    // The rectangle covers the full draw size, and start or end points may lie outside it.
    drawRect(
        brush = Brush.linearGradient(
            colors = colors,
            start = start,
            end = end,
        ),
        size = this.size,
    )

}

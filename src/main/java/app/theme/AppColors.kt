package app.theme

import androidx.compose.ui.unit.sp

/**
 * Font sizes of the text styles, from the smallest (colorA) to the largest (colorO).
 */
object AppColors {
    fun colorA() = 12.sp
    fun colorB() = 13.sp
    fun colorC() = 14.sp
    fun colorD() = 15.sp
    fun colorE() = 16.sp
    fun colorF() = 16.sp
    fun colorG() = 17.sp
    fun colorH() = 18.sp
    fun colorI() = 20.sp
    fun colorK() = 24.sp
    fun colorL() = 26.sp
    fun colorN() = 28.sp
    fun colorO() = 36.sp
    fun titleFontSize() = 20.sp
}

/*
 * Builds the app's Compose text styles as values of one object: a FontFamily ties each of six
 * weights to a font resource, and each TextStyle pairs a weight with a font size read from
 * AppColors and, for Normal through Bold, a fixed line height in sp. Screens use the public styles
 * and the role-named aliases at the end, which reuse those same instances. Every property is
 * computed once, top to bottom, on first access to the object.
 */
package app.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.vpnplanet.free.uikit.R

object AppTypography {

/**
 * Must stay above every style, because the object's properties initialize in declaration order and
 * each style reads this field, so a style declared earlier would capture null as its family. Each
 * weight used below has exactly one Font here.
 */
val appFontFamily = FontFamily(
    Font(R.font.a, FontWeight.Black),
    Font(R.font.b, FontWeight.Bold),
    Font(R.font.c, FontWeight.ExtraBold),
    Font(R.font.d, FontWeight.Medium),
    Font(R.font.e, FontWeight.Normal),
    Font(R.font.f, FontWeight.SemiBold)
)

/**
 * Leaves lineHeight unspecified, so when merged into another style that style's line height is
 * kept, and otherwise the font's own line spacing applies.
 */
private val normalInheritStyle = TextStyle(
    fontSize = AppColors.colorD(),
    fontWeight = FontWeight.Normal,
    fontFamily = appFontFamily
)

/**
 * In these names the number is the line height in sp, not the font size, which comes from
 * AppColors; for example normalStyle20 takes colorC with 20 sp, and normalStyle22 takes colorE
 * with 22 sp.
 */
val normalStyle20 = TextStyle(
    fontSize = AppColors.colorC(),
    fontWeight = FontWeight.Normal,
    fontFamily = appFontFamily,
    lineHeight = 20.sp
)
val normalStyle22 = TextStyle(
    fontSize = AppColors.colorE(),
    fontWeight = FontWeight.Normal,
    fontFamily = appFontFamily,
    lineHeight = 22.sp
)
/**
 * Shares the 22 sp line height of normalStyle22 but takes its size from colorF rather than colorE.
 */
private val normalStyle22Alt = TextStyle(
    fontSize = AppColors.colorF(),
    fontWeight = FontWeight.Normal,
    fontFamily = appFontFamily,
    lineHeight = 22.sp
)

val normalStyle24 = TextStyle(
    fontSize = AppColors.colorG(),
    fontWeight = FontWeight.Normal,
    fontFamily = appFontFamily,
    lineHeight = 24.sp
)

val normalStyle28 = TextStyle(
    fontSize = AppColors.colorI(),
    fontWeight = FontWeight.Normal,
    fontFamily = appFontFamily,
    lineHeight = 28.sp
)

private val normalStyle32 = TextStyle(
    fontSize = AppColors.colorK(),
    fontWeight = FontWeight.Normal,
    fontFamily = appFontFamily,
    lineHeight = 32.sp
)

private val normalStyle38 = TextStyle(
    fontSize = AppColors.colorN(),
    fontWeight = FontWeight.Normal,
    fontFamily = appFontFamily,
    lineHeight = 38.sp
)

private val normalStyle46 = TextStyle(
    fontSize = AppColors.colorO(),
    fontWeight = FontWeight.Normal,
    fontFamily = appFontFamily,
    lineHeight = 46.sp
)

/**
 * The Medium row repeats the normal row's size and line-height pairs (colorC/20, colorE/22,
 * colorG/24, colorI/28, colorK/32, colorN/38, colorO/46) with only the weight changed, plus two
 * colorH variants.
 */
val mediumStyle20 = TextStyle(
    fontSize = AppColors.colorC(),
    fontWeight = FontWeight.Medium,
    fontFamily = appFontFamily,
    lineHeight = 20.sp
)
val mediumStyle22 = TextStyle(
    fontSize = AppColors.colorE(),
    fontWeight = FontWeight.Medium,
    fontFamily = appFontFamily,
    lineHeight = 22.sp
)
val mediumStyle24 = TextStyle(
    fontSize = AppColors.colorG(),
    fontWeight = FontWeight.Medium,
    fontFamily = appFontFamily,
    lineHeight = 24.sp
)

private val mediumStyle24Alt = TextStyle(
    fontSize = AppColors.colorH(),
    fontWeight = FontWeight.Medium,
    fontFamily = appFontFamily,
    lineHeight = 24.sp
)

/**
 * Built from the same four arguments as mediumStyle24Alt, so the two compare equal as TextStyle
 * values; only this one is visible outside the object.
 */
val mediumStyle24Alt2 = TextStyle(
    fontSize = AppColors.colorH(),
    fontWeight = FontWeight.Medium,
    fontFamily = appFontFamily,
    lineHeight = 24.sp
)

val mediumStyle28 = TextStyle(
    fontSize = AppColors.colorI(),
    fontWeight = FontWeight.Medium,
    fontFamily = appFontFamily,
    lineHeight = 28.sp
)

private val mediumStyle32 = TextStyle(
    fontSize = AppColors.colorK(),
    fontWeight = FontWeight.Medium,
    fontFamily = appFontFamily,
    lineHeight = 32.sp
)

private val mediumStyle38 = TextStyle(
    fontSize = AppColors.colorN(),
    fontWeight = FontWeight.Medium,
    fontFamily = appFontFamily,
    lineHeight = 38.sp
)

val mediumStyle46 = TextStyle(
    fontSize = AppColors.colorO(),
    fontWeight = FontWeight.Medium,
    fontFamily = appFontFamily,
    lineHeight = 46.sp
)

/**
 * The three 20 sp semi-bold styles differ only in size source: colorA here, colorB in
 * semiBoldStyle20Alt and colorC in semiBoldStyle20Alt2, the last matching normalStyle20 and
 * mediumStyle20.
 */
private val semiBoldStyle20 = TextStyle(
    fontSize = AppColors.colorA(),
    fontWeight = FontWeight.SemiBold,
    fontFamily = appFontFamily,
    lineHeight = 20.sp
)

val semiBoldStyle20Alt = TextStyle(
    fontSize = AppColors.colorB(),
    fontWeight = FontWeight.SemiBold,
    fontFamily = appFontFamily,
    lineHeight = 20.sp
)

val semiBoldStyle20Alt2 = TextStyle(
    fontSize = AppColors.colorC(),
    fontWeight = FontWeight.SemiBold,
    fontFamily = appFontFamily,
    lineHeight = 20.sp
)

val semiBoldStyle22 = TextStyle(
    fontSize = AppColors.colorE(),
    fontWeight = FontWeight.SemiBold,
    fontFamily = appFontFamily,
    lineHeight = 22.sp
)

val semiBoldStyle24 = TextStyle(
    fontSize = AppColors.colorG(),
    fontWeight = FontWeight.SemiBold,
    fontFamily = appFontFamily,
    lineHeight = 24.sp
)

/**
 * Takes its size from colorH, while semiBoldStyle28Alt and the other weights' 28 sp styles take
 * colorI; both keep the 28 sp line height.
 */
val semiBoldStyle28 = TextStyle(
    fontSize = AppColors.colorH(),
    fontWeight = FontWeight.SemiBold,
    fontFamily = appFontFamily,
    lineHeight = 28.sp
)

val semiBoldStyle28Alt = TextStyle(
    fontSize = AppColors.colorI(),
    fontWeight = FontWeight.SemiBold,
    fontFamily = appFontFamily,
    lineHeight = 28.sp
)

val semiBoldStyle32 = TextStyle(
    fontSize = AppColors.colorK(),
    fontWeight = FontWeight.SemiBold,
    fontFamily = appFontFamily,
    lineHeight = 32.sp
)

private val semiBoldStyle38 = TextStyle(
    fontSize = AppColors.colorN(),
    fontWeight = FontWeight.SemiBold,
    fontFamily = appFontFamily,
    lineHeight = 38.sp
)

private val semiBoldStyle46 = TextStyle(
    fontSize = AppColors.colorO(),
    fontWeight = FontWeight.SemiBold,
    fontFamily = appFontFamily,
    lineHeight = 46.sp
)

private val boldStyle20 = TextStyle(
    fontSize = AppColors.colorA(),
    fontWeight = FontWeight.Bold,
    fontFamily = appFontFamily,
    lineHeight = 20.sp
)

val boldStyle20Alt = TextStyle(
    fontSize = AppColors.colorC(),
    fontWeight = FontWeight.Bold,
    fontFamily = appFontFamily,
    lineHeight = 20.sp
)

private val boldStyle22 = TextStyle(
    fontSize = AppColors.colorE(),
    fontWeight = FontWeight.Bold,
    fontFamily = appFontFamily,
    lineHeight = 22.sp
)

val boldStyle24 = TextStyle(
    fontSize = AppColors.colorG(),
    fontWeight = FontWeight.Bold,
    fontFamily = appFontFamily,
    lineHeight = 24.sp
)

val boldStyle28 = TextStyle(
    fontSize = AppColors.colorI(),
    fontWeight = FontWeight.Bold,
    fontFamily = appFontFamily,
    lineHeight = 28.sp
)

val boldStyle32 = TextStyle(
    fontSize = AppColors.colorK(),
    fontWeight = FontWeight.Bold,
    fontFamily = appFontFamily,
    lineHeight = 32.sp
)

/**
 * The only style sized by colorL; it differs from boldStyle32 in size alone and backs
 * logoTextStyle.
 */
val boldStyle32Alt = TextStyle(
    fontSize = AppColors.colorL(),
    fontWeight = FontWeight.Bold,
    fontFamily = appFontFamily,
    lineHeight = 32.sp
)

private val boldStyle38 = TextStyle(
    fontSize = AppColors.colorN(),
    fontWeight = FontWeight.Bold,
    fontFamily = appFontFamily,
    lineHeight = 38.sp
)

private val boldStyle46 = TextStyle(
    fontSize = AppColors.colorO(),
    fontWeight = FontWeight.Bold,
    fontFamily = appFontFamily,
    lineHeight = 46.sp
)

/**
 * From here on no style sets lineHeight, so ExtraBold and Black text takes line spacing from the
 * font unless a caller supplies one; a number in these names only echoes the line height its size
 * source has in the rows above.
 */
private val extraBoldInheritStyle = TextStyle(
    fontSize = AppColors.colorC(),
    fontWeight = FontWeight.ExtraBold,
    fontFamily = appFontFamily
)

private val extraBoldInheritStyleAlt = TextStyle(
    fontSize = AppColors.colorE(),
    fontWeight = FontWeight.ExtraBold,
    fontFamily = appFontFamily
)

private val extraBoldStyle24 = TextStyle(
    fontSize = AppColors.colorG(),
    fontWeight = FontWeight.ExtraBold,
    fontFamily = appFontFamily
)

private val extraBoldStyle28 = TextStyle(
    fontSize = AppColors.colorI(),
    fontWeight = FontWeight.ExtraBold,
    fontFamily = appFontFamily
)

private val extraBoldStyle32 = TextStyle(
    fontSize = AppColors.colorK(),
    fontWeight = FontWeight.ExtraBold,
    fontFamily = appFontFamily
)

private val extraBoldStyle38 = TextStyle(
    fontSize = AppColors.colorN(),
    fontWeight = FontWeight.ExtraBold,
    fontFamily = appFontFamily
)

private val extraBoldStyle46 = TextStyle(
    fontSize = AppColors.colorO(),
    fontWeight = FontWeight.ExtraBold,
    fontFamily = appFontFamily
)

/**
 * Black styles use the same seven size sources as the ExtraBold row, colorC through colorO, one
 * declaration per line.
 */
private val blackStyle20 =
    TextStyle(fontSize = AppColors.colorC(), fontWeight = FontWeight.Black, fontFamily = appFontFamily)

private val blackStyle22 =
    TextStyle(fontSize = AppColors.colorE(), fontWeight = FontWeight.Black, fontFamily = appFontFamily)

private val blackStyle24 =
    TextStyle(fontSize = AppColors.colorG(), fontWeight = FontWeight.Black, fontFamily = appFontFamily)

private val blackStyle28 =
    TextStyle(fontSize = AppColors.colorI(), fontWeight = FontWeight.Black, fontFamily = appFontFamily)

private val blackStyle32 =
    TextStyle(fontSize = AppColors.colorK(), fontWeight = FontWeight.Black, fontFamily = appFontFamily)

private val blackStyle38 =
    TextStyle(fontSize = AppColors.colorN(), fontWeight = FontWeight.Black, fontFamily = appFontFamily)

private val blackStyle46 =
    TextStyle(fontSize = AppColors.colorO(), fontWeight = FontWeight.Black, fontFamily = appFontFamily)

/** Named styles of single screens, each one of the styles above. */
val bodyMedium = normalStyle22
/**
 * Aliases point to the very same TextStyle instances, so editing normalStyle20 changes bodySmall,
 * labelSmall and hintStyle together, and editing normalStyle22 changes bodyMedium, bodyStyle and
 * subtitleTextStyle.
 */
val bodySmall = normalStyle20
val titleSmall = semiBoldStyle20Alt2
val labelSmall = normalStyle20
val regularTitleStyle = semiBoldStyle22
/**
 * Same style as titleSmall, so the compact and small titles stay identical until one of them is
 * repointed.
 */
val compactTitleStyle = semiBoldStyle20Alt2
val bodyStyle = normalStyle22
val cardTitleStyle = semiBoldStyle24
val hintStyle = normalStyle20
val sectionTitleStyle = semiBoldStyle28Alt
val logoTextStyle = boldStyle32Alt
val subtitleTextStyle = normalStyle22
/**
 * A bare size and line height rather than a TextStyle, matching the colorG size and 24 sp line
 * height of the 24 sp styles, so a button can pick its own weight and still line up with them.
 */
val buttonFontSize = AppColors.colorG()
val buttonLineHeight = 24.sp
/**
 * Functions instead of vals, yet each call returns the stored style, so every caller gets the same
 * instance.
 */
fun tabTextStyle() = mediumStyle22
fun itemText() = mediumStyle24
}

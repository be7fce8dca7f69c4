/*
 * Converts between dp and pixels using the display density; pxToDp truncates, so 5 px at density 2
 * gives 2.
 */
package ads.dimension

import android.content.Context

fun dpToPixels(dp: Number, context: Context): Float = dp.toFloat() * context.resources.displayMetrics.density

fun pxToDp(px: Int, context: Context): Int = (px / context.resources.displayMetrics.density).toInt()

package ui.utils

import android.content.Context

/**
 * 通过drawable名称解析资源ID
 * @param context 上下文
 * @param flagResName drawable资源名称（不包含扩展名）
 * @return drawable资源ID
 */
fun getDrawableId(context: Context, flagResName: String): Int {
    // Returns 0 when the package has no drawable with that name.
    return context.resources.getIdentifier(flagResName, "drawable", context.packageName)
}

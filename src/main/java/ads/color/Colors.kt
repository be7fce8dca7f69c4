package ads.color

import ads.scene.Color2
import android.graphics.Color

/** ARGB of a scene colour whose components run from 0 to 1; null when red, green or blue is missing. */
fun colorToInt(color: Color2): Int? {
    val red = color.red ?: return null
    val green = color.green ?: return null
    val blue = color.blue ?: return null
    val alpha = color.alpha ?: 1.0
    return Color.argb((alpha * 255).toInt(), (red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt())
}

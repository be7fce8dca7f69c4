package app.uikit.inputcontrols

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource

/**
 * A decorative drawable tinted with a colour resource.
 */
@Composable
fun UiKitIcon(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    @ColorRes tint: Int,
) {
    Icon(
        painter = painterResource(id = icon),
        contentDescription = null,
        modifier = modifier,
        tint = colorResource(id = tint)
    )
}

/**
 * Icons shown inside input fields.
 */
object InputIcons {
    @Composable
    fun icon(@DrawableRes iconRes: Int, @ColorRes tintRes: Int) = UiKitIcon(icon = iconRes, tint = tintRes)
}

/**
 * The store's logo, drawn in its own colours.
 */
@Composable
fun MarketIcon(@DrawableRes resId: Int) {
    Image(painter = painterResource(id = resId), contentDescription = null)
}

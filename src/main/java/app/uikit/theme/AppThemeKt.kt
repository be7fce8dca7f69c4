/*
 * Wraps composable content in a Material 3 theme whose colors come from the uikit color resources;
 * only a light scheme is built.
 */
package app.uikit.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.res.colorResource
import com.vpnplanet.free.uikit.R

@Composable
fun AppTheme(
    content: @Composable () -> Unit
) {
    // onPrimary, onSecondary and background use one resource, and secondary and secondaryContainer
    // use another; the roles not listed keep the lightColorScheme defaults.
    val lightColors: ColorScheme = lightColorScheme(
        primary = colorResource(id = R.color.f),
        onPrimary = colorResource(id = R.color.x),
        primaryContainer = colorResource(id = R.color.i),
        secondary = colorResource(id = R.color.w),
        onSecondary = colorResource(id = R.color.x),
        secondaryContainer = colorResource(id = R.color.w),
        background = colorResource(id = R.color.x),
        error = colorResource(id = R.color.j)
    )


    MaterialTheme(
        colorScheme = lightColors,
        content = {
            CompositionLocalProvider(
                content = content,
            )
        }
    )
}

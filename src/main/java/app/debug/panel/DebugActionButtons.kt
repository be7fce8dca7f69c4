/*
 * Shows an "Application data" section with two side-by-side buttons that wipe either the app's
 * cache directory or all of its user data. The context is read from composition and captured by
 * each click lambda. Both deletions therefore run synchronously on the UI thread at the moment the
 * button is tapped.
 */
package app.debug.panel

import android.app.ActivityManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import app.theme.Dimens
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton

@Composable
fun actionButtons() {
    val context = LocalContext.current
    debugSection("Application data:")
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spacing()),
        verticalAlignment = Alignment.Top
    ) {
        CustomButton(
            "",
            "Clear Cache",
            colorStyle = ColorStyle.White,
            onClick = { clearCache(context) }
        )
        CustomButton(
            "",
            "Clear AppData",
            colorStyle = ColorStyle.White,
            onClick = { clearAppData(context) }
        )
    }
}

private fun clearCache(context: Context) {
    val dir = context.cacheDir
    // Removes the cache directory itself along with everything in it; the Boolean result of
    // deleteRecursively is discarded.
    dir.deleteRecursively()
}

/**
 * The system treats this like clearing the app's data from settings and stops the app process, so
 * code after the call cannot rely on running.
 */
private fun clearAppData(context: Context) {
    (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .clearApplicationUserData()
}

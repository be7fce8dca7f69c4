/*
 * Converts between stored InstalledApp records and displayable AppItem. toItem decodes the stored
 * PNG bytes and falls back to the package manager's icon, and toApp re-encodes the icon as PNG
 * bytes.
 */
package app.apps

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import java.io.ByteArrayOutputStream

object AppItemMapper {

    /**
     * The stored icon is used; an app without a readable one gets its icon from the package manager.
     */
    fun toItem(installedApp: InstalledApp, isExcepted: Boolean, context: Context): AppItem {
        // decodeByteArray returns null for empty or undecodable bytes, which triggers the
        // fallback. getApplicationIcon throws if the package is no longer installed.
        val icon = BitmapFactory.decodeByteArray(installedApp.icon, 0, installedApp.icon.size)
            ?: context.packageManager.getApplicationIcon(installedApp.packageName).toBitmap()
        return AppItem(
            packageName = installedApp.packageName,
            name = installedApp.name,
            icon = icon.asImageBitmap(),
            isExcluded = isExcepted,
        )
    }

    fun toApp(item: AppItem): InstalledApp {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect.
        item.icon.asAndroidBitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)
        return InstalledApp(packageName = item.packageName, name = item.name, icon = out.toByteArray())
    }
}

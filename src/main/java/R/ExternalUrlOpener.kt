/*
 * Opens a URL by handing it, with the stored Context, to IntentLauncher.
 */
package R

import android.content.Context
import app.device.ApplicationBase
import app.launcher.IntentLauncher

/**
 * Android implementation of ApplicationBase.
 */
class ExternalUrlOpener(private val context: Context) : ApplicationBase() {

    override fun launchUrl(url: String) {
        IntentLauncher.launch(context, url)
    }
}

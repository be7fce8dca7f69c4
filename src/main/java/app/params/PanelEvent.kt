package app.params

import ads.scene.BidExtAak
import ads.scene.Domain
import ads.scene.RenderMode
import android.content.Context
import app.launcher.IntentLauncher

/**
 * Opens the click-through URL of an ad. Android has no in-app store sheet or AdAttributionKit, so
 * every browser mode opens the URL outside the app; aak and skadn are iOS data.
 */
class PanelEvent(private val context: Context) {
    fun trackClick(url: String, clickBrowser: RenderMode?, aak: BidExtAak?, skadn: Domain?) {
        IntentLauncher.launch(context, url)
    }
}

package ads

import android.graphics.Bitmap
import android.webkit.WebView
import R.JsonHolder
import mraid.MraidEnv

/**
 * The client of a scene's web view: as each page starts, MRAID_ENV and the MRAID shim are put in
 * before the creative's own scripts run.
 */
class SceneWebViewClient(
    private val mraidEnv: MraidEnv,
    private val mraidScript: String,
    timeoutMsec: Long?,
) : TimeoutWebViewClient(timeoutMsec) {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        view?.evaluateJavascript("window.MRAID_ENV = ${JsonHolder.json.encodeToString(MraidEnv.serializer(), mraidEnv)};\n$mraidScript", null)
    }
}

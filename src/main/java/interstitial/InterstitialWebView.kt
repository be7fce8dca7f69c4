/*
 * Specializes MraidBridge for AdChoicesView's interstitial ads: page script reads the placement
 * type "interstitial", and expand requests are ignored.
 */
package interstitial

import android.webkit.JavascriptInterface
import android.webkit.WebView
import ads.MraidBridge

internal class InterstitialWebView(webView: WebView) : MraidBridge(webView) {

    @JavascriptInterface
    override fun getPlacementType(): String {
        return "interstitial"
    }

    @JavascriptInterface
    override fun expand() {
        // No-op for the interstitial placement.
    }
}

/*
 * Adds an AdChoices info icon to an interstitial AdView whenever an AdChoicesOverlayProps element
 * arrives. Tapping the icon shows that element's URL in a full-size WebView above the ad. At most
 * one overlay exists at a time, tracked in adChoicesWebView. It is removed and destroyed when the
 * page sends an "adchoices:close" message through the JS bridge, or when the view detaches.
 * Failures while building the icon or the overlay are printed and otherwise ignored.
 */
package interstitial

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import ads.AdView
import ads.JsChannel
import ads.scene.AdChoicesOverlayProps
import ads.scene.TemplateItem
import ads.scene.WebViewScene
import org.json.JSONException
import org.json.JSONObject
import ads.dimension.dpToPixels as dpToPx

/**
 * AdView that adds an "ⓘ" (info-circle) icon anchored to the bottom-left
 * corner. Tapping it opens an overlay page in a WebView created lazily at
 * tap time.
 *
 * The icon's margins follow the system bar and display cutout insets, on
 * top of a fixed base margin.
 */
internal class AdChoicesView(
    context: Context,
    scene: WebViewScene,
    webViewChannel: JsChannel,
) : AdView(
    context,
    scene,
    webViewChannel,
    visible = true,
    createMraidJsInterface = ::InterstitialWebView,
) {

    /**
     * Non-null only while the overlay is shown. It blocks a second overlay and tells hideWebView
     * what to remove.
     */
    private var adChoicesWebView: WebView? = null

    override fun addElement(index: Int, element: TemplateItem) {
        super.addElement(index, element)
        // One icon is added per overlay-props element, so two such elements give two icons at the
        // same corner.
        if (element is AdChoicesOverlayProps) {
            addInfoIcon(element)
        }
    }

    private fun addInfoIcon(props: AdChoicesOverlayProps) {
        try {
            val sizePx = dpToPx(36, context).toInt()
            val sidePx = dpToPx(4.0, context).toInt()

            val icon = TextView(context).apply {
                text = INFO_GLYPH
                setTextColor(Color.WHITE)
                setShadowLayer(2f, 0f, 1f, Color.argb(160, 0, 0, 0))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
                gravity = Gravity.CENTER
                isClickable = true
                isFocusable = true
                alpha = 0.7f
                setOnClickListener { onInfoIconClick(props) }
            }

            val params = FrameLayout.LayoutParams(sizePx, sizePx, Gravity.BOTTOM or Gravity.START).apply {
                leftMargin = sidePx
                bottomMargin = sidePx
            }
            addView(icon, params)

            // On every insets dispatch the margins are rebuilt from sidePx rather than added to,
            // so repeated dispatches never accumulate. For example, sidePx 11 with a 48 px
            // navigation bar gives bottomMargin 59. Reassigning layoutParams triggers a new
            // layout.
            ViewCompat.setOnApplyWindowInsetsListener(icon) { view, windowInsets ->
                val systemBarInsets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout(),
                )
                (view.layoutParams as? FrameLayout.LayoutParams)?.let { layoutParams ->
                    layoutParams.leftMargin = sidePx + systemBarInsets.left
                    layoutParams.bottomMargin = sidePx + systemBarInsets.bottom
                    view.layoutParams = layoutParams
                }
                windowInsets
            }
        } catch (thrown: RuntimeException) {
            thrown.printStackTrace()
        }
    }

    private fun onInfoIconClick(props: AdChoicesOverlayProps) {
        loadAdChoicesPage(props.url)
    }

    private fun loadAdChoicesPage(url: String) {
        if (adChoicesWebView != null) return
        try {
            val webView = WebView(context).apply {
                setBackgroundColor(Color.TRANSPARENT)
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                addJavascriptInterface(
                    AdChoicesJsBridge(onClose = { this@AdChoicesView.post { this@AdChoicesView.hideWebView() } }),
                    "solriviaAdChoices",
                )
                loadUrl(url)
            }
            // The field is set only after the view is added. If construction throws, it stays null
            // and a later tap can try again.
            addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            webView.bringToFront()
            adChoicesWebView = webView
        } catch (thrown: RuntimeException) {
            thrown.printStackTrace()
        }
    }

    /**
     * Does nothing when no overlay is open. The WebView is destroyed after removal and the field
     * is cleared, so it is never reused.
     */
    private fun hideWebView() {
        adChoicesWebView?.let {
            removeView(it)
            it.destroy()
        }
        adChoicesWebView = null
    }

    /**
     * Tears the overlay down before detaching so its WebView does not outlive the ad.
     */
    override fun onDetachedFromWindow() {
        hideWebView()
        super.onDetachedFromWindow()
    }

    /** JS-message handler: an "adchoices:close" message from the overlay page tears it down. */
    private class AdChoicesJsBridge(private val onClose: () -> Unit) {
        @JavascriptInterface
        fun onMessage(json: String) {
            try {
                val type = JSONObject(json).optString("type")
                if (type == "adchoices:close") onClose()
            } catch (thrown: JSONException) {
                thrown.printStackTrace()
            }
        }
    }

    private companion object {
        private const val INFO_GLYPH = "ⓘ"
    }
}

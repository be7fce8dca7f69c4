/*
 * Configures a web view for ad pages: JavaScript is on, pages cannot open windows automatically,
 * nothing is cached, and media may play without a gesture. `loadHtml` also installs a touch
 * listener that records whether the user ever touched the view, which `wasTouched` reports.
 */
package ads

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

class AdWebView(context: Context) : WebView(context) {
    private var touched = false

    init {
        with(settings) {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = false
            pluginState = WebSettings.PluginState.OFF
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Pinch zoom stays available while the on-screen zoom controls are hidden.
            builtInZoomControls = true
            displayZoomControls = false
            loadWithOverviewMode = true
            useWideViewPort = true
            mediaPlaybackRequiresUserGesture = false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun loadHtml(
        baseUrl: String?,
        html: String?,
    ) {
        setOnTouchListener { v, event -> onTouch(v, event) }
        // A null `html` is replaced so the loader always receives a string.
        loadDataWithBaseURL(baseUrl, html ?: "", "text/html", "utf-8", null)
    }

    /**
     * Pauses the view, stops loading and navigates to a blank page so the ad's content and media
     * stop.
     */
    fun stopAndBlank() {
        onPause()
        stopLoading()
        loadUrl("about:blank")
    }

    private fun onTouch(
        view: View,
        event: MotionEvent,
    ): Boolean {
        // Records the touch; only move events are consumed
        touched = true
        // Consumed move events never reach the web view, so the page cannot be dragged. Down and
        // up events pass through, so taps still work.
        return event.action == MotionEvent.ACTION_MOVE
    }

    fun wasTouched() = touched
}

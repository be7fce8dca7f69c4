/*
 * Extends WebViewClient with a load timeout and listener hooks. While no page has finished, each
 * page start schedules onLoadTimeout on a main-looper handler. If no onPageFinished has set loaded
 * by the time it fires, it marks the load timed out, blanks an AdWebView and reports a message.
 * Once timed out, later page-finished callbacks are ignored. URL loads are always intercepted for
 * a non-null view and forwarded to the override listener only when the AdWebView reports a touch.
 */
package ads

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

abstract class TimeoutWebViewClient(private val timeoutMillis: Long?) : WebViewClient() {
  companion object {
    private val TAG = TimeoutWebViewClient::class.java.simpleName
  }

  /**
   * loaded is set by the first accepted page finish; once timedOut is set, onPageFinished does
   * nothing.
   */
  private var loaded = false
  private var timedOut = false

  private var timeoutListener: ((String) -> Unit)? = null
  private var pageFinishedListener: (() -> Unit)? = null
  private var pageStartedListener: (() -> Unit)? = null
  private var urlOverrideListener: ((String?) -> Unit)? = null

  fun setTimeoutListener(listener: ((String) -> Unit)?) {
    timeoutListener = listener
  }

  fun setPageFinishedListener(listener: (() -> Unit)?) {
    pageFinishedListener = listener
  }

  fun setUrlOverrideListener(listener: ((String?) -> Unit)?) {
    urlOverrideListener = listener
  }

  /**
   * @return true if the host application wants to leave the current WebView
   * and handle the url itself, otherwise return false.
   */
  override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
    Log.d(TAG, "shouldOverrideUrlLoading, url: $url")
    // Returns true for any non-null view, so the WebView never navigates itself; loads without a
    // prior touch are dropped, and exceptions are logged while still returning true.
    return if (view == null) {
      Log.e(TAG, "shouldOverrideUrlLoading failed, WebView is null")
      false
    } else {
      try {
        (view as? AdWebView)?.takeIf { it.wasTouched() }?.let { dispatchUrlOverride(url, it) }
      } catch (e: Exception) {
        Log.e(TAG,
            "shouldOverrideUrlLoading failed for url: $url : ${Log.getStackTraceString(e)}")
      }
      true
    }
  }

  private fun dispatchUrlOverride(url: String?, webView: AdWebView) {
    urlOverrideListener?.invoke(url)
  }

  override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    if (view == null) {
      Log.e(TAG, "onPageStarted failed, WebView is null")
    } else {
      try {
        super.onPageStarted(view, url, favicon)
        // Every page start before the first finish schedules another timeout; each callback
        // rechecks loaded. A null timeoutMillis disables the timeout.
        if (!loaded) {
          timeoutMillis?.let {
            handler.postDelayed({ onLoadTimeout(view, it) }, it)
          }
        }
        pageStartedListener?.invoke()
      } catch (e: Exception) {
        Log.e(TAG, "onPageStarted failed for url: $url : ${Log.getStackTraceString(e)}")
      }
    }
  }

  /**
   * Initialized at construction like any property, so it exists before any callback runs.
   */
  private val handler = Handler(Looper.getMainLooper())

  override fun onPageFinished(view: WebView?, url: String?) {
    // After a timeout, loaded stays false and the finished listener is not called.
    if (!timedOut) {
      if (view == null) {
        Log.e(TAG, "onPageFinished failed, WebView is null")
      } else {
        Log.d(TAG, "onPageFinished: $view")
        try {
          loaded = true
          pageFinishedListener?.invoke()
          // The background becomes transparent only after a page has finished.
          view.setBackgroundColor(Color.TRANSPARENT)
        } catch (e: Exception) {
          Log.e(TAG, "onPageFinished failed for url: $url : ${Log.getStackTraceString(e)}")
        }
      }
    }
  }

  private fun onLoadTimeout(view: WebView, timeout: Long) {
    // With timeoutMillis 5000 and no finish within 5000 ms, the listener receives "WebView load
    // timed out in 5000 ms".
    if (!loaded) {
      timedOut = true
      (view as? AdWebView)?.stopAndBlank()
      timeoutListener?.invoke("WebView load timed out in $timeout ms")
    }
  }
}

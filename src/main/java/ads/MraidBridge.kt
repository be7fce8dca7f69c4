/*
 * Bridges an MRAID ad running in a WebView to native code in both directions. Native-to-page
 * events are posted as mraid.* JavaScript calls, guarded so they do nothing until the page defines
 * window.mraid. Page-to-native calls arrive through the @JavascriptInterface methods. The
 * constructor registers layout, attach/detach and scroll listeners on the WebView, and these push
 * size, viewability and state changes to the page. close, open and orientation requests go to
 * listeners set through the setters. Unsupported calls report a not_implemented error and then
 * signal completion, while the getters return dp-based JSON or "{}".
 */
package ads

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import kotlinx.serialization.serializer
import mraid.OrientationProperties
import R.JsonHolder
import ads.dimension.pxToDp

/**
 * Listeners are attached to the WebView as soon as an instance is constructed.
 */
abstract class MraidBridge(private val webView: WebView) : MraidInterface {
  companion object {
    private val TAG = MraidBridge::class.java.simpleName
  }

  /**
   * Starts null, so the first notifyViewableChange always posts, whether the value is true or
   * false.
   */
  private var viewable: Boolean? = null
  private var orientationListener: ((OrientationProperties) -> Unit)? = null
  private var openListener: ((String?) -> Unit)? = null
  private var closeListener: (() -> Unit)? = null
  /**
   * Captured on attach; until then getDefaultPosition returns "{}".
   */
  private var defaultPosition: Rect? = null

  init {
    this.webView.addOnLayoutChangeListener(::onLayoutChanged)
    this.webView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
      override fun onViewAttachedToWindow(v: View) {
        // Posted to the view's queue so the visible rect is measured later on the UI thread, not
        // inside the attach callback.
        this@MraidBridge.webView.post { refreshDefaultPosition() }
      }

      override fun onViewDetachedFromWindow(v: View) {
        // Detaching reports not viewable and the HIDDEN state.
        notifyViewableChange(false)
        notifyStateChange(MraidInterface.ViewState.HIDDEN)
      }
    })
    // Any scroll in the view tree rechecks full visibility.
    this.webView.viewTreeObserver.addOnScrollChangedListener { onScrollChanged() }
  }

  private fun refreshDefaultPosition() {
    val r = Rect()
    webView.getGlobalVisibleRect(r)
    defaultPosition = r
  }

  private fun onLayoutChanged(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
    // These sizes are raw pixels; unlike getMaxSize, they are not converted to dp.
    val width = right - left
    val height = bottom - top
    val oldWidth = oldRight - oldLeft
    val oldHeight = oldBottom - oldTop

    // A pure move that keeps the size fires no onSizeChange; for example, width 320 against an old
    // 300 fires it.
    if (width != oldWidth || height != oldHeight) {
      notifySizeChange(width, height)
    }

    // Viewability is rechecked on every layout pass while attached, even when the size is
    // unchanged.
    if (view.isAttachedToWindow) {
      notifyViewableChange(isFullyVisible(webView))
    }
  }

  private fun onScrollChanged() {
    notifyViewableChange(isFullyVisible(webView))
  }

  private fun evaluateJavascript(script: String) {
    webView.evaluateJavascript(script) { result ->
      onJavascriptResult(result)
    }
  }

  /**
   * Results of evaluated scripts are discarded.
   */
  private fun onJavascriptResult(result: String?) {
  }

  private fun postJavascript(script: String) {
    // JavascriptInterface calls arrive off the UI thread, and evaluateJavascript must run on it,
    // so the call is posted.
    webView.post { evaluateJavascript("javascript: if (window.mraid  ) { $script }") }
  }

  private fun getPositionJson(rect: Rect): String {
    // Each edge is converted to dp before subtracting, so width is dp(right) minus dp(left); the
    // linked map keeps the x, y, width, height key order in the JSON.
    val orig = linkedMapOf(
      "x" to pxToDp(rect.left, webView.context),
      "y" to pxToDp(rect.top, webView.context),
      "width" to pxToDp(rect.right, webView.context) - pxToDp(rect.left, webView.context),
      "height" to pxToDp(rect.bottom, webView.context) - pxToDp(rect.top, webView.context)
    )

    return JsonHolder.json.encodeToString(
      serializer<Map<String, Int>>(), orig)

  }

  /**
   * A view that is clipped in either dimension, or not visible at all, counts as not viewable.
   */
  private fun isFullyVisible(webView: View): Boolean {
    val globalRect = Rect()
    return webView.getGlobalVisibleRect(globalRect) &&
        globalRect.height() == webView.height &&
        globalRect.width() == webView.width
  }

  private fun notifyCallComplete() {
    postJavascript("mraid.nativeCallComplete();")
  }

  fun setCloseListener(listener: (() -> Unit)?) {
    closeListener = listener
  }

  fun setOpenListener(listener: ((String?) -> Unit)?) {
    openListener = listener
  }

  fun setOrientationListener(listener: ((OrientationProperties) -> Unit)?) {
    orientationListener = listener
  }

  @JavascriptInterface
  override fun close() {
    closeListener?.invoke()
    notifyCallComplete()
  }

  @JavascriptInterface
  override fun createCalendarEvent(eventJSON: String?) {
    // Unsupported actions report an error and still signal completion, so the page is not left
    // waiting.
    notifyError("not_implemented", "createCalendarEvent")
    notifyCallComplete()
  }

  @JavascriptInterface
  override fun expand() {
    expand(null)
  }

  @JavascriptInterface
  override fun getCurrentAppOrientation(): String {
    // Value-returning getters never post nativeCallComplete.
    notifyError("not_implemented", "getCurrentAppOrientation")
    return "{}"
  }

  @JavascriptInterface
  override fun getCurrentPosition(): String {
    // Reflects the visible rect at call time, which can differ from the rect captured at attach.
    val visibleRect = Rect()
    webView.getGlobalVisibleRect(visibleRect)

    try {
      return getPositionJson(visibleRect)
    }
    catch (e: Exception) {
      Log.e(TAG, "Failed getCurrentPosition() for MRAID: ${Log.getStackTraceString(e)}")
      return "{}"
    }
  }

  @JavascriptInterface
  override fun getDefaultPosition(): String {
    try {
      // A null defaultPosition falls through to "{}".
      defaultPosition?.let { getPositionJson(it) }?.let {
        return it
      }

      return "{}"
    }
    catch (e: Exception) {
      Log.e(TAG, "Failed getCurrentPosition() for MRAID: ${Log.getStackTraceString(e)}")
      return "{}"
    }
  }

  @JavascriptInterface
  override fun getLocation(): String {
    notifyError("not_implemented", "getLocation")
    return "{}"
  }

  @JavascriptInterface
  override fun getMaxSize(): String {
    val json = linkedMapOf<String, Int>()

    try {
      val context = webView.context

      // The view's own size is reported as the maximum size.
      var width = webView.width
      var height = webView.height

      // Fall back to the display size while the view has not been laid out
      if (width <= 0 || height <= 0) {
        width = context.resources.displayMetrics.widthPixels
        height = context.resources.displayMetrics.heightPixels
      }

      json.put("width", pxToDp(width, context))
      json.put("height", pxToDp(height, context))

      return JsonHolder.json.encodeToString(
        serializer<Map<String, Int>>(), json)
    }
    catch (e: Exception) {
      Log.e(TAG, "Failed getMaxSize() for MRAID: ${Log.getStackTraceString(e)}")
      return "{}"
    }
  }

  @JavascriptInterface
  override fun getPlacementType(): String? {
    notifyError("not_implemented", "getPlacementType")
    return null
  }

  @JavascriptInterface
  override fun getScreenSize(): String {
    val json = linkedMapOf<String, Int>()

    try {
      val context = webView.context

      // Always the full display size, independent of the view.
      val width = context.resources.displayMetrics.widthPixels
      val height = context.resources.displayMetrics.heightPixels

      json.put("width", pxToDp(width, context))
      json.put("height", pxToDp(height, context))

      return JsonHolder.json.encodeToString(
        serializer<Map<String, Int>>(), json)
    }
    catch (e: Exception) {
      Log.e(TAG, "Failed getMaxSize() for MRAID: ${Log.getStackTraceString(e)}")
      return "{}"
    }
  }

  @JavascriptInterface
  override fun javaScriptCallback(url: String?, expectedResult: String, eventId: String) {
    notifyCallComplete()
  }

  fun notifyError(message: String, action: String) {
    // Posts mraid.onError with message and action as quoted string arguments.
    postJavascript("mraid.onError('$message', '$action');")
  }

  @JavascriptInterface
  override fun onOrientationPropertiesChanged(properties: String?) {
    // A null string skips decoding, and a parse failure is logged without invoking the listener;
    // completion is sent in both cases.
    if (properties != null) {
      try {
        orientationListener?.invoke(JsonHolder.json.decodeFromString(
          OrientationProperties.serializer(), properties))
      }
      catch (e: Throwable) {
        Log.e(TAG,
          "Failed onOrientationPropertiesChanged() for MRAID: ${Log.getStackTraceString(e)}")
      }
    }

    notifyCallComplete()
  }

  @JavascriptInterface
  override fun open(url: String?) {
    openListener?.invoke(url)
    notifyCallComplete()
  }

  /**
   * Not called from inside this class, so the owner must trigger the ready event.
   */
  fun notifyReady() {
    postJavascript("mraid.onReady();")
  }

  @JavascriptInterface
  override fun playVideo(url: String?) {
    notifyError("not_implemented", "playVideo")
    notifyCallComplete()
  }

  @JavascriptInterface
  override fun resize() {
    notifyError("not_implemented", "resize")
    notifyCallComplete()
  }

  @JavascriptInterface
  @Deprecated("useCustomClose is deprecated in MRAID 3.0")
  override fun shouldUseCustomClose(shouldUseCustomClose: String) {
    notifyError("not_implemented", "shouldUseCustomClose")
    notifyCallComplete()
  }

  fun notifySizeChange(width: Int, height: Int) {
    postJavascript("mraid.onSizeChange($width, $height);")
  }

  fun notifyStateChange(state: MraidInterface.ViewState) {
    postJavascript("mraid.onStateChange('${state.value}');")
  }

  @JavascriptInterface
  override fun storePicture(url: String?) {
    notifyError("not_implemented", "storePicture")
    notifyCallComplete()
  }

  @JavascriptInterface
  override fun supports(feature: String): Boolean {
    // Reports every feature as unsupported.
    return false
  }

  fun notifyViewableChange(viewable: Boolean) {
    // Posts only on an actual change, so repeated scroll events while the view stays fully visible
    // post nothing after the first true.
    if (viewable != this.viewable) {
      this.viewable = viewable
      postJavascript("mraid.onViewableChange($viewable);")
    }
  }

  @JavascriptInterface
  override fun unload() {
    notifyError("not_implemented", "unload")
    notifyCallComplete()
  }

  @JavascriptInterface
  override fun expand(use_custom_close: String?) {
    notifyError("not_implemented", "expand")
    notifyCallComplete()
  }
}

/*
 * Clears WebView cookies, web storage and the HTTP cache. Any Exception is printed and swallowed,
 * so a failing step skips the remaining steps silently.
 */
package app.webdata

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView

class WebDataCleaner(private val context: Context) {
    fun clearBrowserData() {
        try {
            val cookieManager = CookieManager.getInstance()

            cookieManager.removeAllCookies(null)
            cookieManager.flush()

            WebStorage.getInstance().deleteAllData()

            // This WebView exists only to reach clearCache, where true also deletes disk files,
            // and is then destroyed.
            val webView = WebView(context)
            webView.clearCache(true)
            webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

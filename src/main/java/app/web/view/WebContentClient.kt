/*
 * Turns WebView page callbacks into screen events and shared state. When a page starts, the client
 * refreshes the caller-owned back-navigation state and sends PageLoaded. When a page finishes, it
 * records the URL in the view model, copies the page title into the shared title state and sends
 * Reload. It also sends Close once the page URL starts with the view model's redirect URL. SSL
 * errors abort the load and send Error, and link clicks are filtered by scheme and host.
 */
package app.web.view

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import app.navigation.AppUrls

internal class WebContentClient(
    private val eventHandler: (WebViewEvent) -> Unit,
    private val canGoBack: MutableState<Boolean>,
    private val viewModel: WebViewViewModel,
    private val title: MutableState<String>,
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        viewModel.setLastPageUrl(url)
        // Because toString is called on a nullable, a null view or title becomes the text "null".
        title.value = view?.title.toString()
        eventHandler(WebViewEvent.Reload)
        if (url != null) {
            val redirectUrl = viewModel.redirectUrl
            // The blank check matters because every URL starts with an empty string, so without it
            // every page would close the screen.
            if (redirectUrl.isNotBlank() && url.startsWith(redirectUrl)) {
                eventHandler(WebViewEvent.Close)
            }
        }
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        // Refreshed on every page start so that the screen's BackHandler turns on once the WebView
        // has history.
        canGoBack.updateCanGoBack(view.canGoBack())
        eventHandler(WebViewEvent.PageLoaded)
    }

    @SuppressLint("WebViewClientOnReceivedSslError")
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        handler?.cancel()
        eventHandler(WebViewEvent.Error)
    }

    // Mail links go to the event handler; other schemes and untrusted hosts are blocked
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // Returning false lets the WebView load the request itself.
        val url = request?.url?.toString() ?: return false
        return when {
            url.startsWith(MAIL_PREFIX) -> {
                eventHandler(WebViewEvent.SendEmail(url))
                true
            }

            url.startsWith(INTENT_PREFIX) -> true
            url.startsWith(FILE_PREFIX) -> true
            !AppUrls.isTrustedHost(url) -> true
            else -> false
        }
    }
}

private var MutableState<Boolean>.canGoBack
    get() = value
    set(value) {
        this.value = value
    }

private fun MutableState<Boolean>.updateCanGoBack(value: Boolean) {
    canGoBack = value
}

private const val INTENT_PREFIX = "intent:"
private const val MAIL_PREFIX = "mailto:"
private const val FILE_PREFIX = "file://"

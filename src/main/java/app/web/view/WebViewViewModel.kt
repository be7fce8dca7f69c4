/*
 * A view model for a web view screen that reads a page url and an optional redirect url from saved
 * state and logs both once at creation. Its handleEvent method turns each screen event into
 * navigation, a state change or a posted error. Back and Close both navigate back. PageLoaded and
 * Reload switch between loaded and idle states. SendEmail opens a SENDTO intent.
 */
package app.web.view

import android.net.Uri
import android.content.Intent
import androidx.lifecycle.SavedStateHandle
import viewstate.AboutStateHolder
import app.logging.LogSink as VpnLogger
import viewmodel2.StateViewModel
import com.brivofen.viewmodel.NavigationCommand
import com.vpnplanet.free.uikit.R
import viewstate.ResourceException

class WebViewViewModel(
    savedStateHandle: SavedStateHandle,
    vpnLogger: VpnLogger,
) : StateViewModel<WebViewState, WebViewEvent>(AboutStateHolder.Idle(WebViewState)) {
    /**
     * Stays null until setLastPageUrl is called.
     */
    private var _lastPageUrl: String? = null

    private val _url: String = buildString {
        var urlParam: String = (savedStateHandle.get<String>("web_view_url_key") ?: "")
        if (urlParam.isBlank()) {
            append("")
        } else {
            if (!urlParam.startsWith("https://")) append("https://")
            append(urlParam)
        }
    }

    // A redirect url stored as the text "null" counts as missing.
    private val _redirectUrl: String =
        savedStateHandle.get<String>("web_view_redirect_url_key")?.takeIf {
            it != "null"
        } ?: ""

    val lastPageUrl get() = _lastPageUrl
    val redirectUrl get() = _redirectUrl
    val url get() = _url

    init {
        with(vpnLogger) {
            d("WebView", "url -> $_url")
            d("WebView", "redirect url -> $_redirectUrl")
        }
    }

    fun setLastPageUrl(url: String?) {
        _lastPageUrl = url
    }

    override fun handleEvent(event: WebViewEvent) {
        when (event) {
            WebViewEvent.Back -> navigate(NavigationCommand.Back)
            // Reuses the current state's data, so only the state kind changes.
            WebViewEvent.PageLoaded -> updateState { AboutStateHolder.MenuLoadedState(it.data) }
            WebViewEvent.Reload -> updateState { AboutStateHolder.Idle(it.data) }
            WebViewEvent.Close -> navigate(NavigationCommand.Back)
            is WebViewEvent.SendEmail -> navigate(
                NavigationCommand.OpenIntent(
                    Intent("android.intent.action.SENDTO", Uri.parse(event.url))
                ))
            // Posts an error instead of changing state.
            WebViewEvent.Error -> postError(ResourceException(R.string.U))
        }
    }
}

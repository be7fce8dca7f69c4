package app.web.view

/** What the web view screen and its client report to [WebViewViewModel]. */
sealed interface WebViewEvent {
    data object Back : WebViewEvent
    data object PageLoaded : WebViewEvent
    data object Reload : WebViewEvent
    data object Close : WebViewEvent
    data class SendEmail(val url: String) : WebViewEvent
    data object Error : WebViewEvent
}

/** The web view keeps its page in the WebView itself; the state only tells loading from idle. */
data object WebViewState

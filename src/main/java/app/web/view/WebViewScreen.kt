/*
 * Shows one WebView under a toolbar inside the base screen. The view model comes from Koin and
 * supplies the URL, the redirect and the last page URL. The title and back-navigation state are
 * written by WebContentClient and read here. On entry the window gets the secure flag, which
 * SecureFlagEffect clears on exit. The WebView is built once, gets a fresh client and loads each
 * time the URL changes, and is destroyed when the screen leaves composition. Back presses step
 * through history or send Back.
 */
package app.web.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import viewstate.AboutStateHolder
import app.navigation.AppUrls
import app.navigation2.composeBaseScreen
import app.uikit.navigation.LoadingIndicator
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.uikit.testing.testTag as testId
import com.vpnplanet.free.uikit.R
import org.koin.androidx.compose.koinViewModel

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewScreen(navController: NavHostController) {
    val viewModel = koinViewModel<WebViewViewModel>()
    // Remembered outside the composeBaseScreen block so the client's writes survive that block and
    // trigger recomposition.
    val canGoBack = remember { mutableStateOf(false) }
    val title = remember { mutableStateOf("") }
    navController.composeBaseScreen(viewModel) { state, eventHandler ->
        val activity = LocalActivity.current as Activity
        // A Unit key runs this once per entry, and the returned SecureFlagEffect undoes the flag
        // on dispose.
        DisposableEffect(Unit) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            SecureFlagEffect(activity)
        }
        val view = remember {
            WebView(navController.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Checked only once when the view is created, so a later change to the URL leaves
                // the JavaScript setting as it was.
                settings.javaScriptEnabled = AppUrls.isTrustedHost(viewModel.url)
                settings.domStorageEnabled = true
                settings.allowFileAccess = false
                settings.allowContentAccess = false
                settings.allowFileAccessFromFileURLs = false
                settings.allowUniversalAccessFromFileURLs = false
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }
        DisposableEffect(view) {
            onDispose { view.destroy() }
        }
        // Relaunches when the URL changes, so the new client captures the current eventHandler
        // before loading.
        LaunchedEffect(view, viewModel.url) {
            view.webViewClient = WebContentClient(eventHandler, canGoBack, viewModel, title)
            view.loadUrl(viewModel.url)
        }
        // Remembered without keys, so the lambda keeps the first view and eventHandler it
        // captured.
        val onBack: () -> Unit = remember {
            {
                if (view.canGoBack()) {
                    val url = viewModel.lastPageUrl
                    // Going back from a checkout page closes the screen instead of stepping back inside it
                    if (url?.contains("checkout.stripe.com") == true) {
                        eventHandler(WebViewEvent.Back)
                    } else {
                        view.goBack()
                    }
                } else {
                    eventHandler(WebViewEvent.Back)
                }
            }
        }
        // Enabled only while the WebView has history; the toolbar icon calls onBack regardless.
        BackHandler(canGoBack.value, onBack)
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            WebViewContent(title = title.value, view = view, onBack = onBack)
            // The loading indicator is drawn over the content only while the state is
            // MenuLoadedState.
            if (state is AboutStateHolder.MenuLoadedState) {
                LoadingIndicator()
            }
        }
    }
}

@Composable
private fun WebViewContent(
    title: String,
    view: WebView,
    onBack: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.background))
            .windowInsetsPadding(WindowInsets.systemBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        NavigationBar(
            modifier = Modifier.testId("id_vpn_web_view_toolbar"),
            style = NavigationLabel.WithTitle("id_vpn_web_view_toolbar_title", title),
            leadingIcon = NavigationIcon(
                testId = "id_vpn_web_view_toolbar_back",
                resource = R.drawable.ic_arrow_back,
                color = R.color.icon_tint,
                action = onBack,
            ),
            backgroundColorRes = R.color.background
        )
        // The factory returns the already remembered view, so this reuses that WebView instead of
        // making a new one. The update block is empty because loading happens in LaunchedEffect,
        // and weight gives the page the height left under the toolbar.
        AndroidView(
            factory = { view },
            modifier = Modifier.testId("id_vpn_web_view_web_view").weight(1f),
            update = { }
        )
    }
}

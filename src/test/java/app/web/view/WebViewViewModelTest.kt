/*
 * Builds WebViewViewModel from Koin with a page URL and a redirect URL in its SavedStateHandle,
 * then attaches a WebView with WebContentClient the way the screen does. It checks that the model
 * prefixes https, and that only a finished load of the redirect URL emits navigation, as a single
 * Back.
 */
package app.web.view

import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import com.brivofen.viewmodel.NavigationCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import testing.await
import testing.collected
import viewmodel2.SharedViewModel

class WebViewViewModelTest : AppTest() {
    @Test
    fun theRoutesPageIsLoadedAndTheRedirectClosesIt() {
        val page = backend.url.removePrefix("http://") + "pay/1"
        val done = "https://${page.substringBefore('/')}/payment/success"
        val args = SavedStateHandle(mapOf("web_view_url_key" to page, "web_view_redirect_url_key" to done))
        val vm = GlobalContext.get().get<WebViewViewModel> { parametersOf(args, SharedViewModel()) }
        // Events are collected before any page loads, so the Back emitted later is not missed.
        val navigation = vm.navigationEvents.collected()
        assertEquals("https://$page", vm.url)

        // What the screen does with it: the page is loaded, its client watches for the redirect.
        val view = WebView(app)
        view.webViewClient = WebContentClient(vm::handleEvent, mutableStateOf(false), vm, mutableStateOf(""))
        view.loadUrl(vm.url)
        assertEquals("https://$page", shadowOf(view).lastLoadedUrl)
        // Finishing the page itself emits nothing; finishing the redirect URL, even with a query
        // string appended, closes the screen.
        shadowOf(view).webViewClient.onPageFinished(view, vm.url)
        assertTrue(navigation.isEmpty())
        shadowOf(view).webViewClient.onPageFinished(view, "$done?order=1")
        await("closed") { navigation.isNotEmpty() }
        assertEquals(NavigationCommand.Back, navigation.single())
    }
}

/*
 * The state is only the build's version name, set at construction. Events either go back or open
 * the privacy or terms page in a web view, with the URL built from the application and the ISO
 * code of the first geolocation.
 */
package feature.about

import android.app.Application
import app.navigation.AppUrls
import app.navigation.NavigationRoutes
import com.brivofen.globalconfig.build.AppBuildInfo
import com.brivofen.viewmodel.NavigationCommand
import geolocation.GeolocationFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import viewmodel2.StateViewModel
import viewstate.AboutStateHolder

data class AboutState(val version: String)

sealed interface AboutEvent {
    data object OnBackClick : AboutEvent
    data object OnPrivacyClick : AboutEvent
    data object OnTermsClick : AboutEvent
}

class AboutViewModel(
    private val application: Application,
    buildInfo: AppBuildInfo,
    private val geolocationFeature: GeolocationFeature,
) : StateViewModel<AboutState, AboutEvent>(AboutStateHolder.Loaded(AboutState(buildInfo.versionName))) {

    /**
     * Back navigates at once, while both page events navigate later from a coroutine.
     */
    override fun onEvent(event: AboutEvent) {
        when (event) {
            AboutEvent.OnBackClick -> navigate(NavigationCommand.Back)
            AboutEvent.OnPrivacyClick -> openWebPage { AppUrls.getPolicyUrl(application, it) }
            AboutEvent.OnTermsClick -> openWebPage { AppUrls.getTermsUrl(application, it) }
        }
    }

    // The pages are localised by the first known geolocation; without an ISO code nothing opens.
    private fun openWebPage(url: (String) -> String) {
        // firstOrNull suspends until the flow's first value, so a page opens only after a
        // geolocation is known; a flow that ends empty opens nothing.
        launchOnDispatcher(Dispatchers.IO) {
            geolocationFeature.observeGeolocation().firstOrNull()?.isoCode?.let {
                navigate(NavigationCommand.OpenWebView(NavigationRoutes.webViewRoute(url(it))))
            }
        }
    }
}

/*
 * Turns consent-screen events into policy acceptance and navigation. Agree and Continue both
 * accept the policy through the gate, then navigate to the splash route with isRedirect set, while
 * Close goes back without accepting. The policy link starts a coroutine that looks up a country
 * code and opens a web view only when one is found. The state starts as a loaded PrivacyState, and
 * this class never replaces it.
 */
package app.privacy

import android.app.Application
import app.navigation.AppUrls
import app.navigation.NavigationRoutes
import app.popup2.PolicyGate
import geolocation.GeolocationFeature
import com.brivofen.viewmodel.NavigationCommand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import viewstate.AboutStateHolder
import viewmodel2.StateViewModel

class PrivacyViewModel(
    private val application: Application,
    private val policyFeature: PolicyGate,
    private val geolocationFeature: GeolocationFeature,
) : StateViewModel<PrivacyState, PrivacyEvent>(
    initialState = AboutStateHolder.Loaded(
        PrivacyState
    )
) {

    override fun onEvent(event: PrivacyEvent) {
        when (event) {
            PrivacyEvent.Agree -> {
                policyFeature.acceptPolicy()
                navigate(
                    NavigationCommand.Navigate(
                        NavigationRoutes.splashScreenRoute(
                            isRedirect = true
                        )
                    )
                )
            }

            // Continue repeats the Agree path exactly, so a change to one branch has to be copied
            // to the other.
            PrivacyEvent.Continue -> {
                policyFeature.acceptPolicy()
                navigate(
                    NavigationCommand.Navigate(
                        NavigationRoutes.splashScreenRoute(
                            isRedirect = true
                        )
                    )
                )
            }

            is PrivacyEvent.OnPrivacyPolicyClick -> openPolicyUrl()
            PrivacyEvent.Close -> navigate(NavigationCommand.Back)
        }
    }

    // The policy URL depends on the country code of the first known geolocation.
    private fun openPolicyUrl() {
        // The lookup runs on the IO dispatcher, off the thread that delivered the event.
        launchOnDispatcher(dispatcher = Dispatchers.IO) {
            // The first emitted geolocation is used, fetched when none is known yet (the consent
            // comes before the splash's steps); with a null isoCode, nothing opens.
            (geolocationFeature.observeGeolocation().firstOrNull()
                ?: runCatching { geolocationFeature.fetchGeolocation() }.getOrNull())?.isoCode?.let {
                // If fetchGeolocation throws, runCatching turns the error into null, so no page
                // opens and the exception goes no further.
                navigate(
                    NavigationCommand.OpenWebView(
                        NavigationRoutes.webViewRoute(AppUrls.getPolicyUrl(application, it))
                    )
                )
            }
        }
    }
}

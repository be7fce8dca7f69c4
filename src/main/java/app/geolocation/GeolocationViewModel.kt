/*
 * Handles the three events of a permission screen. Close passes the ask-again flag back as a
 * navigation result. The privacy and terms clicks take the first geolocation emission and use its
 * ISO country code to open the matching country-specific page in a web view route.
 */
package app.geolocation

import android.app.Application
import com.brivofen.viewmodel.NavigationCommand
import geolocation.GeolocationFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import app.navigation.AppUrls
import app.navigation.NavigationRoutes
import viewstate.AboutStateHolder
import viewmodel2.StateViewModel

internal class GeolocationViewModel(
    private val appContext: Application,
    private val geolocationFeature: GeolocationFeature
) : StateViewModel<AboutViewState, PermissionEvent>(AboutStateHolder.Initial(AboutViewState)) {

    /**
     * Whoever reads this result must use the same "repeat_asking_permission" key.
     */
    private fun sendRepeatPermissionCommand(askPermissionAgain: Boolean) = navigate(
        NavigationCommand.SetResult("repeat_asking_permission" to askPermissionAgain)
    )

    /**
     * Runs on the IO dispatcher. If the geolocation flow ends without emitting, or the emitted
     * value has no ISO code, the coroutine returns and no navigation happens.
     */
    private fun openPrivacyPolicy() = launchOnDispatcher(Dispatchers.IO) {
        val geolocation = geolocationFeature.observeGeolocation().firstOrNull() ?: return@launchOnDispatcher
        val countryCode = geolocation.isoCode ?: return@launchOnDispatcher
        val policyUrl = AppUrls.getPolicyUrl(appContext, countryCode)
        val policyRoute = NavigationRoutes.webViewRoute(policyUrl)
        navigate(NavigationCommand.Route(policyRoute))
    }

    /**
     * Follows the same lookup and silent early returns as openPrivacyPolicy, but builds the terms
     * URL instead.
     */
    private fun openTermsOfUse() = launchOnDispatcher(Dispatchers.IO) {
        val geolocation = geolocationFeature.observeGeolocation().firstOrNull() ?: return@launchOnDispatcher
        val countryCode = geolocation.isoCode ?: return@launchOnDispatcher
        val termsUrl = AppUrls.getTermsUrl(appContext, countryCode)
        val termsRoute = NavigationRoutes.webViewRoute(termsUrl)
        navigate(NavigationCommand.Route(termsRoute))
    }

    override fun handleEvent(event: PermissionEvent) {
        when (event) {
            is PermissionEvent.Close -> sendRepeatPermissionCommand(event.askPermissionAgain)
            PermissionEvent.OnPrivacyPolicyClick -> openPrivacyPolicy()
            PermissionEvent.OnTermsOfUseClick -> openTermsOfUse()
        }
    }
}

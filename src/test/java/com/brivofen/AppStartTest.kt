/*
 * Checks that the app class is VpnApplication, then launches the activity and waits up to 20
 * settle rounds for both home-screen strings. It then resolves the view model of each route from
 * Koin to prove that the dependency graph can build each of them. Every view model is asked for
 * with the same two parameters, an empty SavedStateHandle and a new SharedViewModel.
 */
package com.brivofen

import account.ui.MenuViewModel
import androidx.lifecycle.SavedStateHandle
import app.auth.resetpassword.PasswordResetViewModel
import app.contact.ContactViewModel
import app.debug.panel2.EnvironmentViewModel
import app.event.HomeViewModel
import app.exceptions.ExceptionsViewModel
import app.geolocation.GeolocationViewModel
import app.home.SubscriptionViewModel
import app.host.HostViewModel
import app.privacy.PrivacyViewModel
import app.rallevel.all.ExcludeViewModel
import app.servers.ui.ServersViewModel
import app.settings.SettingsViewModel
import app.signup.SignUpViewModel
import app.splash.SplashViewModel
import app.web.view.WebViewViewModel
import feature.about.AboutViewModel
import feature.tech.TechViewModel
import feedback.FeedbackViewModel
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import host.LocalHost
import signin.SignInViewModel
import testing.AppTest
import viewmodel2.SharedViewModel

class AppStartTest : AppTest() {
    @Test
    fun appStartsThroughSplashToHomeAndEveryRouteViewModelResolves() {
        assertTrue(app is VpnApplication)
        val activity = launch(2)
        val home = listOf(app.getString(R.string.y1), app.getString(R.string.F1))
        // settle runs only while a string is missing, so idling stops once home is shown; the
        // assert below fails if 20 rounds were not enough.
        repeat(20) { if (!screenTexts(activity).containsAll(home)) LocalHost.settle(1) }
        assertTrue(screenTexts(activity).containsAll(home))

        val koin = GlobalContext.get()
        for (type in listOf(
            HostViewModel::class, SharedViewModel::class, SplashViewModel::class, HomeViewModel::class, ServersViewModel::class,
            SignInViewModel::class, SignUpViewModel::class, PasswordResetViewModel::class, MenuViewModel::class,
            PrivacyViewModel::class, FeedbackViewModel::class, GeolocationViewModel::class, ExceptionsViewModel::class,
            ExcludeViewModel::class, ContactViewModel::class, TechViewModel::class, SettingsViewModel::class,
            SubscriptionViewModel::class, AboutViewModel::class, WebViewViewModel::class, EnvironmentViewModel::class,
        )) {
            // Koin's get throws when a definition cannot be built, so the loop fails without any
            // assert of its own.
            koin.get<Any>(type) { parametersOf(SavedStateHandle(), SharedViewModel()) }
        }
    }
}

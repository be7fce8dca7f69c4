/*
 * Koin module for the screens that pulls in two other modules and registers each screen's view
 * model with viewModelOf, which resolves every constructor argument from the graph; it also keeps
 * two singletons.
 */
package screens

import app.auth.resetpassword.PasswordResetViewModel
import app.event.HomeViewModel
import app.exceptions.ExceptionsViewModel
import app.geolocation.GeolocationViewModel
import app.home.SubscriptionViewModel
import app.importconfig.ImportViewModel
import app.privacy.PrivacyViewModel
import app.rallevel.all.ExcludeViewModel
import app.rename.RenameViewModel
import app.review.ReviewViewModel
import app.servers.ui.ServersViewModel
import app.settings.SettingsViewModel
import app.signup.SignUpViewModel
import app.splash.SplashViewModel
import app.update.AppUpdateUseCase
import app.web.view.WebViewViewModel
import feature.about.AboutViewModel
import feedback.FeedbackViewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module
import payment.SignInController
import signin.SignInViewModel

val screensModule = module {
    // Both included modules load whenever this one does.
    includes(app.di6.appModule, feature.auth.di.authModule)
    // Each viewModelOf line needs every constructor parameter of its view model to be resolvable,
    // or creation fails at runtime.
    viewModelOf(::AboutViewModel)
    viewModelOf(::WebViewViewModel)
    viewModelOf(::PrivacyViewModel)
    viewModelOf(::FeedbackViewModel)
    viewModelOf(::GeolocationViewModel)
    viewModelOf(::ExceptionsViewModel)
    viewModelOf(::ExcludeViewModel)
    viewModelOf(::ImportViewModel)
    viewModelOf(::RenameViewModel)
    viewModelOf(::SignInViewModel)
    viewModelOf(::PasswordResetViewModel)
    viewModelOf(::SettingsViewModel)
    viewModelOf(::SplashViewModel)
    viewModelOf(::HomeViewModel)
    viewModelOf(::ReviewViewModel)
    // This is a single, so every screen shares one SignInController and therefore one pending
    // sign-in request; a factory would give each screen its own empty request flow.
    single { SignInController(get()) }
    single { AppUpdateUseCase(get()) } // one check a session
    viewModelOf(::SignUpViewModel)
    viewModelOf(::SubscriptionViewModel)
    // The shared view model is handed in by the servers screen (parametersOf).
    viewModelOf(::ServersViewModel)
}

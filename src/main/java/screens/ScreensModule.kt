package screens

import app.privacy.PrivacyViewModel
import app.web.view.WebViewViewModel
import feature.about.AboutViewModel
import feedback.FeedbackViewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val screensModule = module {
    includes(app.di6.appModule, feature.auth.di.authModule)
    viewModelOf(::AboutViewModel)
    viewModelOf(::WebViewViewModel)
    viewModelOf(::PrivacyViewModel)
    viewModelOf(::FeedbackViewModel)
}

/*
 * Declares a Koin module that registers two view-model factories. Each view model is built from
 * dependencies resolved from the same container when the view model is created. ReviewViewModel
 * names its five argument types explicitly, so each of those types must be registered in the
 * graph.
 */
package di2

import android.app.Application
import app.config2.RemoteConfig
import geolocation.GeolocationFeature
import account.ui.MenuViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import app.review.ReviewViewModel
import ui.ActivityBinding
import ui.FeedbackView

val appModule = module {
    viewModel {
        // Arguments are positional, in MenuViewModel's parameter order; each get() resolves the
        // type of its parameter.
        MenuViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
    viewModel {
        ReviewViewModel(
            get<Application>(),
            get<RemoteConfig>(),
            get<ActivityBinding>(),
            get<GeolocationFeature>(),
            get<FeedbackView>()
        )
    }
}

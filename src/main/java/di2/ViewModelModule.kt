package di2

import android.app.Application
import android.content.Context
import ads.loader.AuthGateway
import app.config2.RemoteConfig
import geolocation.GeolocationFeature
import history.HistoryFeature
import account.ui.MenuViewModel
import app.messaging.api.MessagingFeature
import notification.NotificationFeature
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import app.review.ReviewViewModel
import session.SessionFeature
import subscription.SubscriptionFeature
import ui.ActivityBinding
import ui.FeedbackView
import vpnfeatures.VpnProtocolFeature
import vpnfeatures.VpnFeature
import vpnfeatures.VpnGlobalConfigFeature
import vpnfeatures.VpnConfigFeature
import app.webdata.AccountFeature
import app.webdata.WebDataCleaner

val appModule = module {
    // Each viewModel block builds a new instance per ViewModel owner. Its dependencies are
    // resolved when that instance is created.
    viewModel {
        // Dependencies are resolved in this order, which differs from the constructor's parameter order.
        val context: Context = get()
        val remoteConfig: RemoteConfig = get()
        val activityBinding: ActivityBinding = get()
        val accountFeature: AccountFeature = get()
        val vpnFeature: VpnFeature = get()
        val authGateway: AuthGateway = get()
        val sessionFeature: SessionFeature = get()
        val vpnGlobalConfigFeature: VpnGlobalConfigFeature = get()
        val geolocationFeature: GeolocationFeature = get()
        val panelEvent: VpnProtocolFeature = get()
        val vpnStateFeature: VpnConfigFeature = get()
        val historyFeature: HistoryFeature = get()
        val messagingFeature: MessagingFeature = get()
        val notificationFeature: NotificationFeature = get()
        val subscriptionFeature: SubscriptionFeature = get()
        val webDataCleaner: WebDataCleaner = get()
        // Arguments are positional, so their order follows MenuViewModel's parameter list, not the
        // resolution order above.
        MenuViewModel(
            context,
            remoteConfig,
            activityBinding,
            accountFeature,
            sessionFeature,
            vpnFeature,
            authGateway,
            vpnGlobalConfigFeature,
            panelEvent,
            geolocationFeature,
            vpnStateFeature,
            historyFeature,
            messagingFeature,
            notificationFeature,
            subscriptionFeature,
            webDataCleaner
        )
    }
    // Each get needs a matching Koin definition, or creating this view model throws.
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

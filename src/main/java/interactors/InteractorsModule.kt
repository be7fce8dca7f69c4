/*
 * Koin bindings for interactors and use cases: factoryOf gives a new instance per lookup, singleOf
 * one shared instance, with constructor arguments resolved from the container.
 */
package interactors

import ads.core.RewardedInterstitialGate
import app.apps.AppsInteractor
import app.feedback4.FeedbackPopupInteractor
import app.feedback4.FeedbackReasonInteractor
import app.popup2.PopupUseCase
import app.subscription.SubscriptionUseCase
import app.vpn.SetNearestPublicServerUseCase
import com.brivofen.persistent.VpnDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val interactorsModule = module {
    factoryOf(::FeedbackReasonInteractor)
    // One SubscriptionUseCase is shared, so any state it holds is seen by every consumer.
    singleOf(::SubscriptionUseCase)
    factoryOf(::FeedbackPopupInteractor)
    factoryOf(::PopupUseCase)
    factoryOf(::SetNearestPublicServerUseCase)
    factoryOf(::RewardedInterstitialGate)
    // AppsInteractor takes the app context and the DAO from the registered VpnDatabase, so the
    // database must be registered.
    single { AppsInteractor(androidContext(), get<VpnDatabase>().ralleVelDao()) }
}

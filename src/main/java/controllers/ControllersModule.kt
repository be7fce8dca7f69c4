package controllers

import ads.AdsRouter
import ads.AdvertisementFeature
import ads.core.AdController
import ads.core.AdNetwork
import ads.core.RewardedInterstitialController
import app.ads.AdsFacade
import app.ads.DisabledAdsFacade
import app.config.keys.AdvertOpenAppParamsProvider
import googleads.AdvertGoogleOpenAppParamsProvider
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import storage.PreferencesStorage

/**
 * The ad controller of the network chosen in the debug panel (Yandex or, by default, Google) and the router
 * that shows the app-open ad with that network's key.
 */
val controllersModule = module {
    single<AdController> {
        if (isYandex(get())) {
            DisabledAdsFacade(get(), androidContext(), get())
        } else {
            AdsFacade(get(), androidContext(), get(), get())
        }
    }
    single<RewardedInterstitialController> { AdvertisementFeature(get(), get()) }
    single {
        val yandex = isYandex(get())
        AdsRouter(get()) {
            if (yandex) get<AdvertOpenAppParamsProvider>().getOpenAppKey() else get<AdvertGoogleOpenAppParamsProvider>().getGoogleOpenAppKey()
        }
    }
}

private fun isYandex(preferences: PreferencesStorage) =
    preferences.getString("AdvertisementRepositoryImpl.KEY_AD_NETWORK") == AdNetwork.Yandex.value

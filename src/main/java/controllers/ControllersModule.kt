package controllers

import ads.AdsRouter
import ads.AdvertisementFeature
import ads.core.AdController
import ads.core.AdNetwork
import ads.core.RewardedInterstitialController
import app.ads.AdsFacade
import app.ads.DisabledAdsFacade
import app.config.keys.AdvertOpenAppParamsProvider
import app.config2.RemoteConfig
import geolocation.GeolocationFeature
import kotlinx.coroutines.flow.firstOrNull
import googleads.AdvertGoogleOpenAppParamsProvider
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import storage.PreferencesStorage

/**
 * The ad controller of the network chosen in the debug panel (Yandex or, by default, Google) and the router
 * that starts it and shows the app-open ad, the interstitial and the banner with that network's keys.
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
        val config = get<RemoteConfig>()
        val geolocation = get<GeolocationFeature>()
        AdsRouter(
            get(), get(), get(), get(),
            { geolocation.observeGeolocation().firstOrNull()?.ip.orEmpty() },
            { config.appMetricaKey },
            { if (yandex) config.advertYandexInterstitialIdA else config.advertGoogleInterstitialIdA },
            { if (yandex) config.advertYandexBannerId else config.advertGoogleBannerId },
        ) {
            if (yandex) get<AdvertOpenAppParamsProvider>().getOpenAppKey() else get<AdvertGoogleOpenAppParamsProvider>().getGoogleOpenAppKey()
        }
    }
}

private fun isYandex(preferences: PreferencesStorage) =
    preferences.getString("AdvertisementRepositoryImpl.KEY_AD_NETWORK") == AdNetwork.Yandex.value

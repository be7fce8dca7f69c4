/*
 * Registers the configuration objects in Koin, each as one shared instance made on first request.
 * Each singleOf entry binds a class by its constructor, and every parameter is resolved by type
 * from this graph. RemoteConfig is built by hand from dependencies resolved the same way. The
 * remote-config manager and the config repository are bound to their interfaces, so callers ask
 * for FirebaseConfig and ConfigRepository.
 */
package core

import adjust.AdjustParamsProvider
import app.advert.AdvertParamsProvider
import app.config.keys.AdvertBannerParamsProvider
import app.config.keys.AdvertInterstitialParamsProvider
import app.config.keys.AdvertInterstitialParamsProviderB
import app.config.keys.AdvertOpenAppParamsProvider
import app.config.keys.AppMetricaParamsProvider
import app.config.ConfigRepositoryImpl
import app.config.url.CdnUrlProvider
import app.config.url.GapiUrlProvider
import app.config.url.TelegraphRequestFlag
import app.config.url.TelegraphResponseFlag
import app.config.url.TelegraphUrlProvider
import app.config.url.UrlProvider
import app.config2.RemoteConfig
import app.config2.TimeZoneRepository
import app.environment.EnvironmentProvider
import app.rating.RateIntervalParamsProvider
import cache.CacheParamsProvider
import connection.AdsConnectionParamsProvider
import connection.FreeConnectionParamsProvider
import creepy.CreepyParamsProvider
import creepyconfig.CreepyConnectionConfigProvider
import googleads.AdvertGoogleBannerParamsProvider
import googleads.AdvertGoogleInterstitialParamsProviderA
import googleads.AdvertGoogleInterstitialParamsProviderB
import googleads.AdvertGoogleOpenAppParamsProvider
import googleads.AdvertGoogleRewardedInterstitialParamsProvider
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import remoteconfig.FirebaseConfig
import remoteconfig.RemoteConfigManager
import repository.ConfigRepository

/**
 * The app's configuration: the remote config and the providers it reads, each over the app's preferences.
 */
val coreModule = module {
    // Koin resolves parameters only when an instance is first requested, so a constructor
    // parameter whose type nothing here provides fails at that request, not at startup.
    singleOf(::AdjustParamsProvider)
    singleOf(::AdvertGoogleBannerParamsProvider)
    singleOf(::AdvertGoogleInterstitialParamsProviderA)
    singleOf(::AdvertGoogleInterstitialParamsProviderB)
    singleOf(::AdvertGoogleOpenAppParamsProvider)
    singleOf(::AdvertGoogleRewardedInterstitialParamsProvider)
    singleOf(::CacheParamsProvider)
    singleOf(::AdsConnectionParamsProvider)
    singleOf(::FreeConnectionParamsProvider)
    singleOf(::CreepyParamsProvider)
    singleOf(::CreepyConnectionConfigProvider)
    singleOf(::AdvertParamsProvider)
    singleOf(::AdvertBannerParamsProvider)
    singleOf(::AdvertInterstitialParamsProvider)
    singleOf(::AdvertInterstitialParamsProviderB)
    singleOf(::AdvertOpenAppParamsProvider)
    singleOf(::AppMetricaParamsProvider)
    singleOf(::CdnUrlProvider)
    singleOf(::GapiUrlProvider)
    singleOf(::TelegraphRequestFlag)
    singleOf(::TelegraphResponseFlag)
    singleOf(::TelegraphUrlProvider)
    singleOf(::UrlProvider)
    singleOf(::EnvironmentProvider)
    singleOf(::RateIntervalParamsProvider)
    singleOf(::TimeZoneRepository)
    // More constructor parameters than singleOf takes.
    single { RemoteConfig(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // RemoteConfigManager takes no arguments, so it needs nothing from the graph.
    single<FirebaseConfig> { RemoteConfigManager() }
    // Its six dependencies are resolved by type, and callers receive the ConfigRepository
    // interface rather than ConfigRepositoryImpl.
    single<ConfigRepository> { ConfigRepositoryImpl(get(), get(), get(), get(), get(), get()) }
}

/*
 * Selects a fixed set of configuration values (environment, advert settings, cache duration,
 * service URLs, connection timeouts, advert unit keys, analytics key, rating interval) from
 * injected providers. A debuggable build takes each provider's adjustable value and any other
 * build takes the provider's default. Each value is read once when the object is built and is not
 * re-read afterwards. The exceptions are `url` and `cdnUrl`, which `refresh` rebuilds after
 * switching both URL providers to their backup URL.
 */
package app.config2

import adjust.AdjustParamsProvider
import googleads.AdvertGoogleBannerParamsProvider
import googleads.AdvertGoogleInterstitialParamsProviderA
import googleads.AdvertGoogleInterstitialParamsProviderB
import googleads.AdvertGoogleOpenAppParamsProvider
import googleads.AdvertGoogleRewardedInterstitialParamsProvider
import cache.CacheParamsProvider
import connection.AdsConnectionParamsProvider
import connection.FreeConnectionParamsProvider
import creepy.CreepyParamsProvider
import creepyconfig.CreepyConnectionConfigProvider
import app.advert.AdvertParamsProvider
import app.config.keys.AdvertBannerParamsProvider
import app.config.keys.AdvertInterstitialParamsProvider
import app.config.keys.AdvertInterstitialParamsProviderB
import app.config.keys.AdvertOpenAppParamsProvider
import app.config.keys.AppMetricaParamsProvider
import app.config.url.CdnUrlProvider
import app.config.url.GapiUrlProvider
import app.config.url.TelegraphRequestFlag
import app.config.url.TelegraphResponseFlag
import app.config.url.TelegraphUrlProvider
import app.config.url.UrlProvider
import app.environment.EnvironmentProvider
import app.rating.RateIntervalParamsProvider
import com.brivofen.globalconfig.build.AppBuildInfo

/**
 * Each setting has its own provider in the constructor, and `buildParams` is the only one kept
 * public. Adding a setting means adding a provider here and a property below that uses the same
 * debuggable-or-default choice.
 */
class RemoteConfig(
    val buildParams: AppBuildInfo,
    private val cdnUrlProvider: CdnUrlProvider,
    private val urlProvider: UrlProvider,
    private val environmentProvider: EnvironmentProvider,
    private val cacheParamsProvider: CacheParamsProvider,
    private val advertParamsProvider: AdvertParamsProvider,
    private val gapiUrlProvider: GapiUrlProvider,
    private val telegraphParamsProvider: TelegraphUrlProvider,
    private val useTelegraphRequestProvider: TelegraphRequestFlag,
    private val useTelegraphResponseProvider: TelegraphResponseFlag,
    private val creepyParamsProvider: CreepyParamsProvider,
    private val creepyConnectionConfigParamsProvider: CreepyConnectionConfigProvider,
    private val freeConnectionParamsProvider: FreeConnectionParamsProvider,
    private val adsConnectionParamsProvider: AdsConnectionParamsProvider,
    private val advertGoogleBannerParamsProvider: AdvertGoogleBannerParamsProvider,
    private val advertGoogleInterstitialParamsProviderA: AdvertGoogleInterstitialParamsProviderA,
    private val advertGoogleInterstitialParamsProviderB: AdvertGoogleInterstitialParamsProviderB,
    private val advertGoogleOpenAppParamsProvider: AdvertGoogleOpenAppParamsProvider,
    private val advertYandexBannerParamsProvider: AdvertBannerParamsProvider,
    private val advertYandexInterstitialParamsProviderA: AdvertInterstitialParamsProvider,
    private val advertYandexInterstitialParamsProviderB: AdvertInterstitialParamsProviderB,
    private val advertYandexOpenAppParamsProvider: AdvertOpenAppParamsProvider,
    private val appMetricaParamsProvider: AppMetricaParamsProvider,
    private val rateIntervalParamsProvider: RateIntervalParamsProvider,
    private val adjustParamsProvider: AdjustParamsProvider,
    private val advertGoogleRewardedInterstitialParamsProvider: AdvertGoogleRewardedInterstitialParamsProvider
) {
    // Property initializers run in declaration order during construction, so every provider call
    // here happens once, when the object is created. For example, with `isDebuggable` true,
    // `environment` is `environmentProvider.getEnvironment()`. With it false, `environment` is
    // `getDefaultEnvironment()`. Anything a provider changes later is not seen by these `val`s.
    val environment = if (buildParams.isDebuggable) environmentProvider.getEnvironment() else environmentProvider.getDefaultEnvironment()
    val advertParams = if (buildParams.isDebuggable) advertParamsProvider.loadAdvertConfig() else advertParamsProvider.defaultAdvertConfig()
    val cacheDuration = if (buildParams.isDebuggable) cacheParamsProvider.getCacheDuration() else cacheParamsProvider.getDefaultCacheDuration()
    val isUseTelegraphRequest = if (buildParams.isDebuggable) useTelegraphRequestProvider.useTelegraphRequest else useTelegraphRequestProvider.defaultUseTelegraphRequest
    val isUseTelegraphResponse = if (buildParams.isDebuggable) useTelegraphResponseProvider.useTelegraphResponse else useTelegraphResponseProvider.defaultUseTelegraphResponse
    val telegraphUrl = if (buildParams.isDebuggable) telegraphParamsProvider.getTelegraphUrl() else telegraphParamsProvider.getDefaultTelegraphUrl()
    // This is a `var` so that `reloadUrl` can replace it. A caller that has already copied the
    // string keeps the old address after `refresh`.
    var url = if (buildParams.isDebuggable) urlProvider.getBaseUrl() else urlProvider.getProdUrl()
    var gapiUrl = if (buildParams.isDebuggable) gapiUrlProvider.getGapiUrl() else gapiUrlProvider.getDefaultGapiUrl()
    val adjustUrl = if (buildParams.isDebuggable) adjustParamsProvider.getAdjustUrl() else adjustParamsProvider.getDefaultAdjustUrl()
    // This is rebuilt by `reloadCdnUrl` with the same choice of provider methods used here. The
    // two places must be kept in step.
    var cdnUrl = if (buildParams.isDebuggable) cdnUrlProvider.getBaseUrl() else cdnUrlProvider.getProdUrl()
    val creepyUrl = if (buildParams.isDebuggable) creepyParamsProvider.getCreepyUrl() else creepyParamsProvider.getDefaultCreepyUrl()
    val creepyConnectionConfig = if (buildParams.isDebuggable) creepyConnectionConfigParamsProvider.getCreepyConnectionConfig() else creepyConnectionConfigParamsProvider.getDefaultCreepyConnectionConfig()
    val freeConnectionTimeout = if (buildParams.isDebuggable) freeConnectionParamsProvider.getFreeConnectionTimeout() else freeConnectionParamsProvider.getDefaultFreeConnectionTimeout()
    val adsConnectionTimeout = if (buildParams.isDebuggable) adsConnectionParamsProvider.getAdsConnectionTimeout() else adsConnectionParamsProvider.getDefaultAdsConnectionTimeout()
    // The advert unit keys follow the same rule as the other properties. A debuggable build gets
    // each provider's adjustable key and any other build gets the provider's default key.
    val advertGoogleBannerId = if (buildParams.isDebuggable) advertGoogleBannerParamsProvider.getGoogleBannerKey() else advertGoogleBannerParamsProvider.getDefaultGoogleBannerKey()
    val advertGoogleInterstitialIdA = if (buildParams.isDebuggable) advertGoogleInterstitialParamsProviderA.getGoogleInterstitialKeyA() else advertGoogleInterstitialParamsProviderA.getDefaultGoogleInterstitialKeyA()
    private val advertGoogleInterstitialIdB = if (buildParams.isDebuggable) advertGoogleInterstitialParamsProviderB.getGoogleInterstitialKeyB() else advertGoogleInterstitialParamsProviderB.getDefaultGoogleInterstitialKeyB()
    val advertGoogleOpenAppId = if (buildParams.isDebuggable) advertGoogleOpenAppParamsProvider.getGoogleOpenAppKey() else advertGoogleOpenAppParamsProvider.getDefaultGoogleOpenAppKey()
    val advertGoogleRewardedInterstitialId = if (buildParams.isDebuggable) advertGoogleRewardedInterstitialParamsProvider.getGoogleRewardedInterstitialKey() else advertGoogleRewardedInterstitialParamsProvider.getDefaultGoogleRewardedInterstitialKey()
    val advertYandexBannerId = if (buildParams.isDebuggable) advertYandexBannerParamsProvider.getBannerKey() else advertYandexBannerParamsProvider.getDefaultBannerKey()
    val advertYandexInterstitialIdA = if (buildParams.isDebuggable) advertYandexInterstitialParamsProviderA.getInterstitialKey() else advertYandexInterstitialParamsProviderA.getDefaultInterstitialKey()
    private val advertYandexInterstitialIdB = if (buildParams.isDebuggable) advertYandexInterstitialParamsProviderB.getInterstitialKeyB() else advertYandexInterstitialParamsProviderB.getDefaultInterstitialKeyB()
    val advertYandexOpenAppId = if (buildParams.isDebuggable) advertYandexOpenAppParamsProvider.getOpenAppKey() else advertYandexOpenAppParamsProvider.getDefaultOpenAppKey()
    val appMetricaKey = if (buildParams.isDebuggable) appMetricaParamsProvider.getApiKey() else appMetricaParamsProvider.getDefaultApiKey()
    // The provider's own `loadParams` is used only for debuggable builds. Other builds use
    // `defaultParams`.
    val rateInterval = if (buildParams.isDebuggable) rateIntervalParamsProvider.loadParams() else rateIntervalParamsProvider.defaultParams()

    // This repeats the initializer's expression so that a reload picks the same provider method
    // (base in a debuggable build, prod otherwise) as the first read did.
    private fun reloadUrl() {
        url = if (buildParams.isDebuggable) urlProvider.getBaseUrl() else urlProvider.getProdUrl()
    }

    private fun reloadCdnUrl() {
        cdnUrl = if (buildParams.isDebuggable) cdnUrlProvider.getBaseUrl() else cdnUrlProvider.getProdUrl()
    }

    // Switches both the CDN and main URL providers to backup mode and rebuilds `cdnUrl` and `url`
    // from them. Nothing in this class sets the flags back. Other properties, including `gapiUrl`,
    // are not re-read.
    fun refresh() {
        // The flag is set before `reloadCdnUrl` runs, so the re-read happens against the
        // provider's updated state. Reversing the order would re-read with the flag still false on
        // the first call.
        cdnUrlProvider.useBackupUrl = true
        reloadCdnUrl()

        // This uses the same order as the CDN step: set the flag, then re-read into `url`.
        urlProvider.useBackupUrl = true
        reloadUrl()
    }
}

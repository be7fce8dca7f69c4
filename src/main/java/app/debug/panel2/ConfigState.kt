package app.debug.panel2

import com.brivofen.globalconfig.build.AppEnvironment

/**
 * Immutable snapshot of the editable config values.
 */
data class ConfigState(
    val environment: AppEnvironment = AppEnvironment.PRE_PROD,
    val headers: Map<String, String> = emptyMap(),
    val domainApi: String = "",
    val domainApiDefault: String = "",
    val domainGeolocationDefault: String = "",
    val domainGeolocation: String = "",
    val domainCdn: String = "",
    val domainCdnDefault: String = "",
    val telegraphUrl: String = "",
    val useTelegraphRequest: Boolean = true,
    val useTelegraphResponse: Boolean = true,
    val creepyConfig: String = "",
    val encryptionConnectionConfigKey: String = "",
    val advertCount: String = "0",
    val advertInterval: String = "0",
    val noAdsPopupInterval: String = "0",
    val advertOpenAppInterval: String = "0",
    val cacheDuration: String = "0",
    val connectDuration: String = "0",
    val adsConnectDuration: String = "0",
    val showFullScreenAdv: Boolean = false,
    val geolocationCountryCode: String = "",
    val token: String = "",
    val adNetwork: String = "",
    val googleBannerKey: String = "",
    val googleInterstitialKey: String = "",
    val googleOpenAppKey: String = "",
    val yandexBannerKey: String = "",
    val yandexInterstitialKey: String = "",
    val yandexOpenAppKey: String = "",
    val lastPositiveInterval: String = "0",
    val lastNegativeInterval: String = "0",
    val lastDismissInterval: String = "0",
    val minSessionInterval: String = "0",
    val useRateDebug: Boolean = true,
    val useVersionName: Boolean = false,
    val versionName: String = "",
    val useRemoteConfig: Boolean = true,
    val configExpirationRange: String = "",
    val configDelayRange: String = "",
    val googleRewardedInterstitialKey: String = ""
)

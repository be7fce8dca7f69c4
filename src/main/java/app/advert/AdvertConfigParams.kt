/*
 * Holds the ad settings. The defaults 60*20, 60*60 and 60*60*24 work out to 1200, 3600 and 86400.
 */
package app.advert

data class AdvertConfigParams(
    val interstitialCooldown: Long = 60 * 20,
    val openAppCooldown: Long = 60 * 60,
    val openAppDailyLimit: Int = 1,
    val showFullScreenAds: Boolean = true,
    val xhttpsFingerprints: String = "{\"fingerprint1\":\"random\"}",
    val noAdsPopupInterval: Long = 60 * 60 * 24
)

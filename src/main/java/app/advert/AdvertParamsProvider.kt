/*
 * Rebuilds AdvertConfigParams from PreferencesStorage, reading one key per field, with fallbacks
 * equal to the data class defaults. xhttpsFingerprints is never read, so it keeps its default.
 * defaultAdvertConfig skips storage entirely.
 */
package app.advert

import storage.PreferencesStorage

class AdvertParamsProvider(
    private val preferencesStorage: PreferencesStorage
) {
    fun loadAdvertConfig(): AdvertConfigParams {
        // Each missing key yields its fallback. For example, with no stored KEY_ADVERT_COUNT,
        // openAppDailyLimit is 1, and with nothing stored at all the result equals
        // defaultAdvertConfig().
        return AdvertConfigParams(
            showFullScreenAds = preferencesStorage.getBoolean(
                KEY_SHOW_FULL_SCREEN_ADV,
                true
            ),
            interstitialCooldown = preferencesStorage.getLong(
                KEY_ADVERT_INTERVAL_A,
                1200L
            ),
            openAppCooldown = preferencesStorage.getLong(
                KEY_ADVERT_OPEN_APP_INTERVAL_A,
                3600L
            ),
            openAppDailyLimit = preferencesStorage.getInt(
                KEY_ADVERT_COUNT,
                1
            ),
            noAdsPopupInterval = preferencesStorage.getLong(
                KEY_NO_ADS_POPUP_INTERVAL,
                86400L
            )
        )
    }

    /**
     * Returns the data class defaults without reading storage.
     */
    fun defaultAdvertConfig(): AdvertConfigParams = AdvertConfigParams()

    companion object {
        // The keys are prefixed with the class name. Changing a key string means values saved
        // under the old string are no longer read.
        private const val KEY_ADVERT_INTERVAL_A = "AdvertParamsProvider.KEY_ADVERT_INTERVAL_A"
        private const val KEY_ADVERT_OPEN_APP_INTERVAL_A =
            "AdvertParamsProvider.KEY_ADVERT_OPEN_APP_INTERVAL_A"
        private const val KEY_ADVERT_COUNT = "AdvertParamsProvider.KEY_ADVERT_COUNT"
        private const val KEY_SHOW_FULL_SCREEN_ADV =
            "AdvertParamsProvider.KEY_SHOW_FULL_SCREEN_ADV"
        private const val KEY_NO_ADS_POPUP_INTERVAL =
            "AdvertParamsProvider.KEY_NO_ADS_POPUP_INTERVAL"
    }
}

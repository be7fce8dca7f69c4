package app.config

import geolocation.GeolocationFeature
import storage.PreferencesStorage
import repository.ConfigRepository
import ads.core.AdNetwork
import app.advert.AdvertParamsProvider
import app.logging.Crashlytics as AppLogger
import app.rating.RateIntervalParamsProvider
import com.brivofen.globalconfig.build.AppBuildInfo
import geo.CountryTimeZones
import org.json.JSONObject
import remoteconfig.FirebaseConfig

/**
 * Answers each config query from one of three sources: remote config values, local fallbacks from
 * the two params providers, or the defaults map. Preference flags and the current country are read
 * again on every call, so results can change between calls of the same instance.
 */
class ConfigRepositoryImpl(
    buildParams: AppBuildInfo,
    private val geolocationFeature: GeolocationFeature,
    private val firebaseConfig: FirebaseConfig,
    private val advertParamsProvider: AdvertParamsProvider,
    private val rateIntervalParamsProvider: RateIntervalParamsProvider,
    private val preferencesStorage: PreferencesStorage
) : ConfigRepository {

    /**
     * Built once on first access and also handed to fetchAndActivate as defaults. Debuggable
     * builds take loaded params and release builds take provider defaults; the four ads_ri keys
     * start at 0. Getters cast entries back to Long or String, so each value must already have
     * that type, which is why the daily limit goes through toLong.
     */
    private val defaults by lazy {
        buildMap<String, Any> {
            val adParams = if (buildParams.isDebuggable) advertParamsProvider.loadAdvertConfig() else advertParamsProvider.defaultAdvertConfig()
            val rateParams = if (buildParams.isDebuggable) rateIntervalParamsProvider.loadParams() else rateIntervalParamsProvider.defaultParams()
            put(ADS_CD_AFTER_INTERSTITIAL_KEY, adParams.interstitialCooldown)
            put(ADS_CD_AFTER_OPEN_APP_KEY, adParams.openAppCooldown)
            put(ADS_OPEN_APP_DAILY_LIMIT_KEY,adParams.openAppDailyLimit.toLong())
            put(XHTTPS_FP_KEY,adParams.xhttpsFingerprints)
            put(POPUP_INTERVAL_KEY,adParams.noAdsPopupInterval)
            put(ADS_RI_MENU_COLLAPSE_KEY, 0L)
            put(ADS_RI_SERVER_BACK_KEY, 0L)
            put(ADS_RI_PROTOCOL_CHANGE_KEY, 0L)
            put(ADS_RI_CONTINUE_FREE_KEY, 0L)
            put(RP_COOLDOWN_YES_MIN_KEY, rateParams.rpCooldownYesH)
            put(RP_COOLDOWN_NO_MIN_KEY, rateParams.rpCooldownNoH)
            put(RP_COOLDOWN_DISMISS_MIN_KEY, rateParams.rpCooldownDismissH)
            put(RP_MIN_SESSION_KEY, rateParams.rpMinSession)
        }
    }

    /**
     * Unlike the cached defaults map, these local helpers ask the provider on every call; in a
     * debuggable build their values can differ from the defaults entries.
     */
    private fun localAdsCdAfterInterstitialSec() =
        advertParamsProvider.defaultAdvertConfig().interstitialCooldown

    private fun localAdsCdAfterOpenAppSec() =
        advertParamsProvider.defaultAdvertConfig().openAppCooldown
    private fun localNoAdsPopupInterval() =
        advertParamsProvider.defaultAdvertConfig().noAdsPopupInterval

    private fun localAdsOpenAppDailyLimit() =
        advertParamsProvider.defaultAdvertConfig().openAppDailyLimit.toLong()

    /**
     * An absent preference reads as false, so rate debugging stays off unless set.
     */
    private fun isRateDebugEnabled(): Boolean =
        preferencesStorage.getBoolean(USE_RATE_DEBUG_KEY, false)


    private fun localRpYesMin() =
        rateIntervalParamsProvider.defaultParams().rpCooldownYesH
    private fun localRpNoMin() =
        rateIntervalParamsProvider.defaultParams().rpCooldownNoH
    private fun localRpDismissMin() =
        rateIntervalParamsProvider.defaultParams().rpCooldownDismissH
    private fun localRpMinSession() =
        rateIntervalParamsProvider.defaultParams().rpMinSession

    /**
     * Called anew by every getter, so the country is looked up on each read rather than once.
     */
    private fun getRemoteConfig(): FirebaseConfig? =
        resolveRemoteConfig(geolocationFeature.getCountry())

    // Remote config is not used for the BY country.
    private fun resolveRemoteConfig(country: CountryTimeZones?) =
        when (country) {
            // A null here makes the getters fall back: booleans to false, ri values to 0, strings
            // to null, and numeric values to the local fallback.
            CountryTimeZones.BY -> null
            else                -> firebaseConfig
        }

    /**
     * Suspends until fetch-and-activate completes or the timeout of 120 passes; returns false when
     * remote config is skipped for the country.
     */
    override suspend fun initRemoteConfig(): Boolean {
        AppLogger.logInfo(TAG, msg = "Initializing remote config (blocking), fetchAndActivate() called")
        return getRemoteConfig()?.fetchAndActivate(
            timeout = 120,
            defaultValues = defaults
        ) ?: false
    }

    private fun isAdNetworkYandex(): Boolean {
        // A missing preference never equals the Yandex value, so only an exact match counts.
        return preferencesStorage.getString(PREF_CUSTOM_AD_NETWORK_KEY) == AdNetwork.Yandex.value
    }

    // A positive remote value overrides the local fallback.
    private fun resolveLong(
        key: String,
        defaultValue: Long,
        fallback: () -> Long
    ): Long {
        // The flag defaults to true; once it is false, defaultValue is returned and neither the
        // fallback nor the remote config is read.
        if (!preferencesStorage.getBoolean(USE_REMOTE_CONFIG_KEY, true)) {
            return defaultValue
        }
        // Example: fallback 30 and remote 0 keeps 30, remote 45 gives 45, and with no remote
        // config 30 is kept.
        var value = fallback()
        getRemoteConfig()?.let {rc->
            val remoteValue = rc.getLong(key).takeIf { it > 0 }
            if (remoteValue != null) {
                value = remoteValue
            }
        }

        AppLogger.logInfo(TAG, msg ="$key: $value")
        return value
    }

    override fun adsCdAfterInterstitialSec(): Long {
        val def = defaults[ADS_CD_AFTER_INTERSTITIAL_KEY] as Long
        // With the Yandex network the defaults entry is returned at once, skipping the
        // remote-config flag, remote values and local fallback; the next two getters follow the
        // same pattern.
        if (isAdNetworkYandex()) return def
        return resolveLong(ADS_CD_AFTER_INTERSTITIAL_KEY, def) {
            localAdsCdAfterInterstitialSec()
        }
    }
    override fun adsCdAfterOpenAppSec(): Long {
        val def = defaults[ADS_CD_AFTER_OPEN_APP_KEY] as Long
        if (isAdNetworkYandex()) return def
        return resolveLong(ADS_CD_AFTER_OPEN_APP_KEY, def) {
            localAdsCdAfterOpenAppSec()
        }
    }

    override fun openAppDailyLimit(): Long {
        val def = defaults[ADS_OPEN_APP_DAILY_LIMIT_KEY] as Long
        if (isAdNetworkYandex()) return def
        return resolveLong(ADS_OPEN_APP_DAILY_LIMIT_KEY, def) {
            localAdsOpenAppDailyLimit()
        }
    }

    override fun xhttpsFingerprints(): List<String> {
        // Unlike the numeric getters, this ignores both the Yandex check and the remote-config
        // flag; any non-blank remote string replaces the default.
        var fpJson: String = defaults[XHTTPS_FP_KEY] as String
        getRemoteConfig()?.getString(XHTTPS_FP_KEY)?.takeIf { it.isNotBlank() }?.let { remoteValue ->
            fpJson = remoteValue
        }
        return  mutableListOf<String>().apply {
            // The text must be a JSON object; only its values are kept, in key iteration order.
            // Malformed text makes the JSONObject constructor throw, and the exception leaves this
            // method.
            val jsonObj = JSONObject(fpJson)
            jsonObj.keys().forEach {
                add(jsonObj.getString(it))
            }
            AppLogger.logInfo(TAG, msg = "Fetch fingerprints = $this")
        }
    }

    override fun noAdsPopupIntervalMs(): Long {
        val def = defaults[POPUP_INTERVAL_KEY] as Long
        // Both branches multiply by 1000, so a resolved 3600 becomes 3,600,000.
        if (isAdNetworkYandex()) return def*1000
        return resolveLong(POPUP_INTERVAL_KEY, def) {localNoAdsPopupInterval()}.times(1000)
    }

    /**
     * True only when some value is exactly 1; a value such as 2 does not count. Each of the four
     * reads makes its own remote lookup.
     */
    override val isAdsRateIntervalEnabled: Boolean
        get() = (adsRiMenuCollapse == 1 || adsRiServerBack == 1 || adsRiProtocolChange == 1 || adsRiContinueFree == 1)

    /**
     * The four flag getters below share this shape: false without remote config, and every read is
     * logged.
     */
    override val isFingerprintModifyRuEnabled: Boolean
        get() = (getRemoteConfig()?.getBoolean("fingerprintModifyRuEnable") ?: false).also {
            AppLogger.logInfo(TAG, msg= "Got RC for fingerprintModifyRuEnable: $it")
        }

    override val isFingerprintModifyArEnabled: Boolean
        get() = (getRemoteConfig()?.getBoolean("fingerprintModifyArEnable") ?: false).also {
            AppLogger.logInfo(TAG, msg= "Got RC for fingerprintModifyArEnable: $it")
        }

    override val isChangeOctetsRuEnabled: Boolean
        get() = (getRemoteConfig()?.getBoolean("changeOctetsRu") ?: false).also{
            AppLogger.logInfo(TAG, msg= "Got RC for changeOctetsRu: $it")
        }

    override val isChangeOctetsArEnabled: Boolean
        get() = (getRemoteConfig()?.getBoolean("changeOctetsAr") ?: false).also{
            AppLogger.logInfo(TAG, msg= "Got RC for changeOctetsAr: $it")
        }

    /**
     * The Long from remote config is narrowed with toInt, so values beyond Int range wrap.
     */
    override val adsRiMenuCollapse: Int
        get() = getRemoteConfig()?.getLong(ADS_RI_MENU_COLLAPSE_KEY)?.toInt() ?: 0

    override val adsRiServerBack: Int
        get() = getRemoteConfig()?.getLong(ADS_RI_SERVER_BACK_KEY)?.toInt() ?:0

    override val adsRiProtocolChange: Int
        get() = getRemoteConfig()?.getLong(ADS_RI_PROTOCOL_CHANGE_KEY)?.toInt() ?:0

    override val adsRiContinueFree: Int
        get() = getRemoteConfig()?.getLong(ADS_RI_CONTINUE_FREE_KEY)?.toInt() ?: 0

    override val ruDomain: String?
        get() = getRemoteConfig()?.getString(RU_DOMAIN_KEY).also {
            AppLogger.logInfo(TAG, msg= "domain for ru segment: $it")
        }?.takeIf { it.isNotEmpty() }

    override val personalPaymentUrl: String?
        get() = getRemoteConfig()?.getString(PERSONAL_PAYMENT_URL_KEY).also {
            AppLogger.logInfo(TAG, msg= "Got RC for personal_payment_url: $it")
        }

    override val ruPayload: String?
        get() = getRemoteConfig()?.getString(RU_PAYLOAD_KEY).also {
            AppLogger.logInfo(TAG, msg= "Got RC from FB: $it")
        }

    override val popupInfoRu: String?
        get() = getRemoteConfig()
            ?.getString(POPUP_INFO_RU_KEY)
            .also { AppLogger.logInfo(TAG, msg="Got RC for popup_info_ru: $it") }
            ?.takeIf { it.isNotEmpty() }

    override val updateInfoRu: String?
        get() = getRemoteConfig()
            ?.getString(UPDATE_INFO_RU_KEY)
            .also { AppLogger.logInfo(TAG, msg = "Got RC for update_info_ru: $it") }
            ?.takeIf { it.isNotEmpty() }

 /**
  * Treats the chosen value as minutes and multiplies by 60,000, so 30 becomes 1,800,000. With rate
  * debugging on, the defaults entry is used and resolveLong is skipped, so neither the remote nor
  * the local value is read.
  */
 private fun resolveRpMs(key: String, localMin: () -> Long, defaultMin: () -> Long): Long {
    val def = defaultMin()
    return (if (isRateDebugEnabled()) def else resolveLong(key, def) { localMin() }) * 60_000L
 }
    /**
     * The lambdas defer the defaults lookup and the provider call until resolveRpMs needs them.
     */
    override val rpCooldownYesMs get() = resolveRpMs(RP_COOLDOWN_YES_MIN_KEY, { localRpYesMin() }, { defaults[RP_COOLDOWN_YES_MIN_KEY] as Long })
    override val rpCooldownNoMs get() = resolveRpMs(RP_COOLDOWN_NO_MIN_KEY, { localRpNoMin() }, { defaults[RP_COOLDOWN_NO_MIN_KEY] as Long })
    override val rpCooldownDismissMs get() = resolveRpMs(RP_COOLDOWN_DISMISS_MIN_KEY, { localRpDismissMin() }, { defaults[RP_COOLDOWN_DISMISS_MIN_KEY] as Long })

    /**
     * Makes the same choice as resolveRpMs but returns the count unconverted.
     */
    override val rpMinSession get() = if (isRateDebugEnabled()) (defaults[RP_MIN_SESSION_KEY] as Long) else resolveLong(RP_MIN_SESSION_KEY, defaults[RP_MIN_SESSION_KEY] as Long) { localRpMinSession() }

    companion object {
        private const val TAG = "ConfigRepositoryImpl"

        /**
         * These strings are both remote config keys and keys of the defaults map; every key read
         * through the defaults map must be put there or the cast fails.
         */
        private const val ADS_CD_AFTER_INTERSTITIAL_KEY = "ads_cd_after_interstitial_sec"
        private const val ADS_CD_AFTER_OPEN_APP_KEY = "ads_cd_after_open_app_sec"
        private const val ADS_OPEN_APP_DAILY_LIMIT_KEY = "ads_open_app_daily_limit"
        private const val XHTTPS_FP_KEY = "xhttps_fingerprints"
        private const val POPUP_INTERVAL_KEY          = "no_ads_popup_interval"
        private const val ADS_RI_MENU_COLLAPSE_KEY    = "ads_ri_menu_collapse"
        private const val ADS_RI_SERVER_BACK_KEY      = "ads_ri_server_back"

        private const val ADS_RI_PROTOCOL_CHANGE_KEY  = "ads_ri_protocol_change"

        private const val ADS_RI_CONTINUE_FREE_KEY    = "ads_ri_continue_free"

        private const val RU_PAYLOAD_KEY              = "ru_payload"
        private const val POPUP_INFO_RU_KEY           = "popup_info_ru"
        private const val UPDATE_INFO_RU_KEY          = "update_info_ru"
        private const val PERSONAL_PAYMENT_URL_KEY    = "personal_payment_url"
        private const val RU_DOMAIN_KEY               = "ru_domain"

        private const val RP_COOLDOWN_YES_MIN_KEY     = "rp_cooldown_yes_min"
        private const val RP_COOLDOWN_NO_MIN_KEY      = "rp_cooldown_no_min"
        private const val RP_COOLDOWN_DISMISS_MIN_KEY = "rp_cooldown_dismiss_min"
        private const val RP_MIN_SESSION_KEY          = "rp_min_session"

        /**
         * Unlike the keys above, these three are read from preferencesStorage, never from remote
         * config.
         */
        private const val PREF_CUSTOM_AD_NETWORK_KEY = "AdvertisementRepositoryImpl.KEY_AD_NETWORK"
        private const val USE_RATE_DEBUG_KEY = "RateIntervalParamsProvider.KEY_USE_RATE_DEBUG"
        private const val USE_REMOTE_CONFIG_KEY = "AdvertParamsProvider.KEY_USE_REMOTE_CONFIG"
    }
}

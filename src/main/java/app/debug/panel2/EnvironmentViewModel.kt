/*
 * Backs a debug settings screen: it gathers remote-config values, stored preference overrides,
 * cached headers, the ad network and the auth token into one ConfigState, lets the UI edit that
 * state field by field, and writes it back to preferences on Apply. Edits arrive as SettingsEvent
 * values through onEvent, and each field event only replaces one field through updateStateVariant,
 * so nothing reaches storage until Apply or ClearDebugValues. Environment switches are the
 * exception: they persist the environment name at once and reset the address and connection fields
 * for that environment. Apply and ClearDebugValues both end by navigating back after a one-second
 * delay on the IO dispatcher.
 */
package app.debug.panel2

import android.util.Log
import androidx.lifecycle.viewModelScope
import auth.AuthFeature
import viewmodel2.StateViewModel
import cache.SettingsCache
import com.brivofen.globalconfig.build.AppEnvironment
import com.brivofen.globalconfig.utils.Encryptor
import com.brivofen.viewmodel.NavigationCommand
import app.config2.RemoteConfig
import creepy.CreepyParamsProvider
import creepyconfig.CreepyConnectionConfigProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import configpool.PoolFeature
import storage.PreferencesStorage
import viewstate.AboutStateHolder
import app.config.url.CdnUrlProvider
import app.config.url.GapiUrlProvider
import app.config.url.UrlDefaults
import app.config.url.UrlProvider

/**
 * Receives every source it reads or writes as a constructor argument and starts from a default
 * ConfigState() wrapped in AboutStateHolder.Content, which the init block then fills in several
 * separate updates.
 */
class EnvironmentViewModel(
    private val globalConfig: RemoteConfig,
    private val preferencesStorage: PreferencesStorage,
    private val authFeature: AuthFeature,
    private val urlProvider: UrlProvider,
    private val geoProvider: GapiUrlProvider,
    private val cdnProvider: CdnUrlProvider,
    private val creepyParamsProvider: CreepyParamsProvider,
    private val creepyConnectionConfigParamsProvider: CreepyConnectionConfigProvider,
    private val poolFeature: PoolFeature,
) : StateViewModel<ConfigState, SettingsEvent>(AboutStateHolder.Content(ConfigState())) {

    /**
     * The four loads are independent: headers and the token arrive later from background
     * coroutines, while the remote-config values and the ad network are applied synchronously, so
     * the first filled state may lack headers and token for a moment.
     */
    init {
        launchOnDispatcher(Dispatchers.IO) {
            // The settings cache is read on the IO dispatcher, and its result is applied through a
            // separate state update that only touches headers, so it cannot overwrite the
            // remote-config fields set below, whichever finishes first.
            val map = SettingsCache.getValues()
            storeHeaders(map)
        }
        // Fills the state from the current remote config, so the screen opens showing the values
        // the app is actually using rather than only saved overrides.
        updateStateVariant {
            applyGlobalConfig(it)
        }
        loadAuthToken()
        loadAdNetwork()
    }

    /**
     * Builds the editable state from RemoteConfig, the URL providers, a few stored preference
     * flags and poolFeature. Numeric values become strings because the screen edits them as text;
     * syncSettingsToPreferences parses them back. The `== true` comparisons make a null telegraph
     * flag read as false. The two ranges are written as "first..second", for example a pair (30,
     * 120) becomes "30..120", which is exactly the form parseRange accepts.
     */
    private fun applyGlobalConfig(it: ConfigState): ConfigState {
        return it.copy(
            environment = globalConfig.environment,
            domainApi = urlProvider.getBaseUrl(),
            domainGeolocation = geoProvider.getGapiUrl(),
            domainCdn = cdnProvider.getBaseUrl(),
            telegraphUrl = globalConfig.telegraphUrl,
            useTelegraphRequest = globalConfig.isUseTelegraphRequest == true,
            useTelegraphResponse = globalConfig.isUseTelegraphResponse == true,
            creepyConfig = globalConfig.creepyUrl,
            encryptionConnectionConfigKey = globalConfig.creepyConnectionConfig,
            advertCount = globalConfig.advertParams.openAppDailyLimit.toString(),
            advertInterval = globalConfig.advertParams.interstitialCooldown.toString(),
            noAdsPopupInterval = globalConfig.advertParams.noAdsPopupInterval.toString(),
            advertOpenAppInterval = globalConfig.advertParams.openAppCooldown.toString(),
            showFullScreenAdv = globalConfig.advertParams.showFullScreenAds,
            cacheDuration = globalConfig.cacheDuration.toString(),
            connectDuration = globalConfig.freeConnectionTimeout.toString(),
            adsConnectDuration = globalConfig.adsConnectionTimeout.toString(),
            googleBannerKey = globalConfig.advertGoogleBannerId,
            googleInterstitialKey = globalConfig.advertGoogleInterstitialIdA,
            googleOpenAppKey = globalConfig.advertGoogleOpenAppId,
            googleRewardedInterstitialKey = globalConfig.advertGoogleRewardedInterstitialId,
            yandexBannerKey = globalConfig.advertYandexBannerId,
            yandexInterstitialKey = globalConfig.advertYandexInterstitialIdA,
            yandexOpenAppKey = globalConfig.advertYandexOpenAppId,
            lastPositiveInterval = globalConfig.rateInterval.rpCooldownYesH.toString(),
            lastNegativeInterval = globalConfig.rateInterval.rpCooldownNoH.toString(),
            lastDismissInterval = globalConfig.rateInterval.rpCooldownDismissH.toString(),
            minSessionInterval = globalConfig.rateInterval.rpMinSession.toString(),
            useRateDebug = preferencesStorage.getBoolean("RateIntervalParamsProvider.KEY_USE_RATE_DEBUG"),
            useVersionName = preferencesStorage.getBoolean("VersionUtils.KEY_USE_DEBUG_VERSION_NAME"),
            useRemoteConfig = preferencesStorage.getBoolean("AdvertParamsProvider.KEY_USE_REMOTE_CONFIG", true),
            versionName = preferencesStorage.getString("VersionUtils.KEY_DEBUG_VERSION_NAME"),
            configDelayRange = poolFeature.getDelayRange().let { range -> "${range.first}..${range.second}" },
            configExpirationRange = poolFeature.getExpirationRange().let { range -> "${range.first}..${range.second}" },
        )
    }

    /**
     * Replaces the whole headers field in one update rather than merging with what the state
     * already holds.
     */
    private fun storeHeaders(map: Map<String, String>) {
        // mapValuesTo fills a new mutable map, so the state holds its own map instead of sharing
        // the one returned by SettingsCache.
        val copy: MutableMap<String, String> = map.mapValuesTo(mutableMapOf()) { it.value }
        updateStateVariant {
            it.copy(headers = copy)
        }
    }

    /**
     * Persists the edited state: strings and flags are stored as they are, numeric text is parsed
     * with a remote-config fallback, and the two ranges go to poolFeature only when they parse.
     * Each write uses the fixed key that the matching provider reads from.
     */
    private fun syncSettingsToPreferences() {
        clearError()
        // Takes one snapshot of the state; every write below uses this snapshot, so an edit
        // arriving while this runs is not included.
        val config = state.value.data
        // Address and key fields are saved without any validation, so whatever text is in the
        // field, even blank, becomes the override.
        preferencesStorage.set(config.creepyConfig, "CreepyConfigParams.KEY_CREEPY")
        // This stores config.encryptionConnectionConfigKey, so the text in that field, or the
        // value set by the last environment switch, is what gets saved here.
        preferencesStorage.set(config.encryptionConnectionConfigKey, "CreepyConfigParams.KEY_CREEPY_CONNECTION_CONFIG")
        preferencesStorage.set(config.domainCdn, "CdnUrlProvider.KEY_URL")
        preferencesStorage.set(config.domainGeolocation, "GapiUrlProvider.KEY_URL")
        preferencesStorage.set(config.telegraphUrl, "TelegraphUrlProvider.KEY_URL")
        preferencesStorage.setBoolean(config.useTelegraphRequest, "UseTelegraphRequestProvider.KEY_CONDITION")
        preferencesStorage.setBoolean(config.useTelegraphResponse, "UseTelegraphResponseProvider.KEY_CONDITION")
        // Backdates the last servers request by the cache duration
        preferencesStorage.setLong(System.currentTimeMillis() - globalConfig.cacheDuration, "ServersRepositoryImpl.PREVIOUS_REQUEST_TIME")
        // The API address is written after the backdated request time, but all writes here run in
        // sequence on the calling thread.
        preferencesStorage.set(config.domainApi, "UrlProvider.KEY_URL")
        // Numeric fields are held as text. A value that fails to parse falls back to the remote
        // config default. For example, "45" stores 45, while "" or "4 5" stores
        // globalConfig.advertParams.openAppDailyLimit.
        preferencesStorage.setInt(config.advertCount.toIntOrNull() ?: globalConfig.advertParams.openAppDailyLimit, "AdvertParamsProvider.KEY_ADVERT_COUNT")
        // Same fallback rule as the count above, but parsed as Long; for example "3600" stores
        // 3600, while "1h" stores interstitialCooldown from the remote config.
        preferencesStorage.setLong(config.advertInterval.toLongOrNull() ?: globalConfig.advertParams.interstitialCooldown, "AdvertParamsProvider.KEY_ADVERT_INTERVAL_A")
        preferencesStorage.setLong(config.advertOpenAppInterval.toLongOrNull() ?: globalConfig.advertParams.openAppCooldown, "AdvertParamsProvider.KEY_ADVERT_OPEN_APP_INTERVAL_A")
        preferencesStorage.setLong(config.noAdsPopupInterval.toLongOrNull() ?: globalConfig.advertParams.noAdsPopupInterval, "AdvertParamsProvider.KEY_NO_ADS_POPUP_INTERVAL")
        // The edited cache duration is stored here, while the backdating above uses the
        // remote-config cacheDuration, not this edited value.
        preferencesStorage.setLong(config.cacheDuration.toLongOrNull() ?: globalConfig.cacheDuration, "CacheConfigProvider.KEY_CACHE_DURATION")
        preferencesStorage.setLong(config.connectDuration.toLongOrNull() ?: globalConfig.freeConnectionTimeout, "ConnectionParamsProvider.KEY_FREE_CONNECTION_DURATION")
        preferencesStorage.setLong(config.adsConnectDuration.toLongOrNull() ?: globalConfig.adsConnectionTimeout, "ConnectionParamsProvider.KEY_ADS_CONNECTION_DURATION")
        // Boolean fields need no parsing and are stored directly.
        preferencesStorage.setBoolean(config.useRateDebug, "RateIntervalParamsProvider.KEY_USE_RATE_DEBUG")
        preferencesStorage.setBoolean(config.showFullScreenAdv, "AdvertParamsProvider.KEY_SHOW_FULL_SCREEN_ADV")
        // This launch does not block, so the remaining writes below still run immediately on the
        // calling thread; only the state re-emit and the back navigation wait.
        launchOnDispatcher(Dispatchers.IO) {
            // The one-second wait runs before the screen is left, so the navigation happens after
            // all the synchronous writes of this method have finished.
            delay(1000L)
            setContent { it }
            // Leaves the screen with the Back command once the wait is over, after the state is
            // set again through setContent.
            sendCommand(NavigationCommand.Back)
        }
        // Ad unit keys are strings and are stored as typed, including blank values.
        preferencesStorage.set(config.googleBannerKey, "AdvertBannerParamsProvider.KEY_GOOGLE_BANNER_KEY")
        preferencesStorage.set(config.googleInterstitialKey, "AdvertInterstitialParamsProvider.KEY_GOOGLE_INTERSTITIAL_KEY_A")
        preferencesStorage.set(config.googleOpenAppKey, "AdvertOpenAppParamsProvider.KEY_GOOGLE_OPEN_APP_KEY")
        preferencesStorage.set(config.googleRewardedInterstitialKey, "AdvertRewardedInterstitialParamsProvider.KEY_GOOGLE_REWARDED_INTERSTITIAL_KEY")
        preferencesStorage.set(config.yandexBannerKey, "AdvertBannerParamsProvider.KEY_YANDEX_BANNER_KEY")
        preferencesStorage.set(config.yandexInterstitialKey, "AdvertInterstitialParamsProvider.KEY_YANDEX_INTERSTITIAL_KEY_A")
        preferencesStorage.set(config.yandexOpenAppKey, "AdvertOpenAppParamsProvider.KEY_YANDEX_OPEN_APP_KEY")
        // The four rate intervals follow the same parse-or-fallback rule, each falling back to its
        // own field of globalConfig.rateInterval.
        preferencesStorage.setLong(config.lastPositiveInterval.toLongOrNull() ?: globalConfig.rateInterval.rpCooldownYesH, "RateIntervalParamsProvider.KEY_RP_COOLDOWN_YES_H")
        preferencesStorage.setLong(config.lastNegativeInterval.toLongOrNull() ?: globalConfig.rateInterval.rpCooldownNoH, "RateIntervalParamsProvider.KEY_RP_COOLDOWN_NO_H")
        preferencesStorage.setLong(config.lastDismissInterval.toLongOrNull() ?: globalConfig.rateInterval.rpCooldownDismissH, "RateIntervalParamsProvider.KEY_RP_COOLDOWN_DISMISS_H")
        preferencesStorage.setLong(config.minSessionInterval.toLongOrNull() ?: globalConfig.rateInterval.rpMinSession, "RateIntervalParamsProvider.KEY_RP_MIN_SESSION")
        preferencesStorage.setBoolean(config.useVersionName, "VersionUtils.KEY_USE_DEBUG_VERSION_NAME")
        preferencesStorage.setBoolean(config.useRemoteConfig, "AdvertParamsProvider.KEY_USE_REMOTE_CONFIG")
        preferencesStorage.set(config.versionName, "VersionUtils.KEY_DEBUG_VERSION_NAME")
        // A range that fails to parse is skipped silently, so poolFeature keeps its previous delay
        // range; the field text is not reset.
        parseRange(config.configDelayRange)?.let { range ->
            Log.d("showLog", "configDelayRange = $range")
            poolFeature.setDelayRange(range)
        }
        // Handled the same way as the delay range, with an independent parse, so one bad range
        // does not block the other.
        parseRange(config.configExpirationRange)?.let { range ->
            Log.d("showLog", "configExpirationRange = $range")
            poolFeature.setExpirationRange(range)
        }
    }

    /**
     * Parses "a..b" into a pair of Longs, or null. For example "100..500" splits into ["100",
     * "500"] and gives (100, 500); "100" gives one part and returns null; "1...5" splits into
     * ["1", ".5"], ".5" fails to parse and the result is null. No order check is made, so "5..3"
     * returns (5, 3), and "-5..10" parses because the minus sign stays with its number.
     */
    private fun parseRange(raw: String): Pair<Long, Long>? {
        val parts = raw.split("..")
        // Rejects text with no separator or with more than one, such as "1..2..3", before any
        // number is parsed.
        if (parts.size != 2) return null
        // mapNotNull drops parts that are not numbers, so a size other than 2 means at least one
        // side failed to parse.
        val numbers = parts.mapNotNull { it.toLongOrNull() }
        if (numbers.size != 2) return null
        return numbers[0] to numbers[1]
    }

    /**
     * Removes the stored overrides for the listed keys so the providers that read them fall back
     * to their own defaults. The on-screen fields keep their current values; only storage changes,
     * and the screen then closes the same way Apply does.
     */
    private fun clearDebugOverrides() {
        clearError()
        // Only the keys listed here are removed; any other key written by Apply keeps its stored
        // value after this runs.
        preferencesStorage.remove("AdvertParamsProvider.KEY_SHOW_FULL_SCREEN_ADV")
        preferencesStorage.remove("AdvertParamsProvider.KEY_ADVERT_COUNT")
        preferencesStorage.remove("AdvertParamsProvider.KEY_ADVERT_INTERVAL_A")
        preferencesStorage.remove("AdvertParamsProvider.KEY_ADVERT_OPEN_APP_INTERVAL_A")
        preferencesStorage.remove("AdvertParamsProvider.KEY_NO_ADS_POPUP_INTERVAL")
        preferencesStorage.remove("CacheConfigProvider.KEY_CACHE_DURATION")
        preferencesStorage.remove("ConnectionParamsProvider.KEY_FREE_CONNECTION_DURATION")
        preferencesStorage.remove("CreepyConfigParams.KEY_CREEPY")
        preferencesStorage.remove("CreepyConfigParams.KEY_CREEPY_CONNECTION_CONFIG")
        preferencesStorage.remove("CdnUrlProvider.KEY_URL")
        preferencesStorage.remove("GapiUrlProvider.KEY_URL")
        preferencesStorage.remove("TelegraphUrlProvider.KEY_URL")
        preferencesStorage.remove("UrlProvider.KEY_URL")
        // Same delayed re-emit and back navigation as in syncSettingsToPreferences, so both
        // actions close the screen one second later.
        launchOnDispatcher(Dispatchers.IO) {
            delay(1000L)
            setContent { it }
            sendCommand(NavigationCommand.Back)
        }
    }

    /**
     * Picks the connection config source for the environment held by globalConfig, not the one
     * selected on screen. The when is an expression with no else, so it covers every
     * AppEnvironment value and adding a new value makes it fail to compile until handled.
     */
    private fun resolveCreepyConnectionConfig(): String {
        return when (globalConfig.environment) {
            AppEnvironment.PRE_PROD -> Encryptor.fetchCreepyConnectionConfig()
            AppEnvironment.PROD -> creepyConnectionConfigParamsProvider.getDefaultCreepyConnectionConfig()
            AppEnvironment.CUSTOM -> ""
        }
    }

    /**
     * This is the locally stored network. loadAuthToken fills the separate token
     * field from the auth feature.
     */
    private fun loadAdNetwork() {
        val stored = preferencesStorage.getString("AdvertisementRepositoryImpl.KEY_AD_NETWORK")
        updateStateVariant { it.copy(adNetwork = stored) }
    }

    /**
     * Unlike the other loads, this uses viewModelScope directly on the IO dispatcher instead of
     * launchOnDispatcher.
     */
    private fun loadAuthToken() {
        viewModelScope.launch(Dispatchers.IO) {
            // first() takes only the first account state emitted and then stops collecting, so a
            // later login or logout does not update the token shown here.
            val accountState = authFeature.observeAccountState().first()
            // A null account state, or one without a token, leaves the token field as an empty
            // string.
            val token = accountState?.token ?: ""
            updateStateVariant { it.copy(token = token) }
        }
    }

    /**
     * The guard compares against the environment in the screen state, which starts as
     * globalConfig.environment; choosing the environment already shown does nothing, so neither
     * storage nor the edited fields change.
     */
    private fun switchToCustom() {
        if (state.value.data.environment == AppEnvironment.CUSTOM) return
        // The environment name is saved right away, before Apply, while the fields reset below
        // exist only in the screen state until Apply saves them.
        preferencesStorage.set("CUSTOM", "EnvironmentProvider.KEY_ENVIRONMENT")
        updateStateVariant { applyCustomEnvironment(it) }
    }

    /**
     * Same guard and immediate save as switchToCustom, for PROD.
     */
    private fun switchToProd() {
        if (state.value.data.environment == AppEnvironment.PROD) return
        preferencesStorage.set("PROD", "EnvironmentProvider.KEY_ENVIRONMENT")
        updateStateVariant { applyProdEnvironment(it) }
    }

    /**
     * Same guard and immediate save as switchToCustom, for PRE_PROD.
     */
    private fun switchToPreProd() {
        if (state.value.data.environment == AppEnvironment.PRE_PROD) return
        preferencesStorage.set("PRE_PROD", "EnvironmentProvider.KEY_ENVIRONMENT")
        updateStateVariant { applyPreProdEnvironment(it) }
    }

    /**
     * Restores previously saved overrides, each with a default when the key is absent, so after
     * ClearDebugValues removed them this yields the defaults given here. Like the other two
     * environment builders, it only changes the environment, the API, CDN and geolocation
     * addresses, creepyConfig and the connection key; every other field keeps its edited value.
     */
    private fun applyCustomEnvironment(it: ConfigState): ConfigState {
        return it.copy(
            environment = AppEnvironment.CUSTOM,
            domainApi = preferencesStorage.getString("UrlProvider.KEY_URL", "https://dev2-api.service.example/"),
            domainCdn = preferencesStorage.getString("CdnUrlProvider.KEY_URL", "https://cdn-test.service.example/"),
            domainGeolocation = preferencesStorage.getString("GapiUrlProvider.KEY_URL", UrlDefaults.getDefaultGapiUrl()),
            creepyConfig = preferencesStorage.getString("CreepyConfigParams.KEY_CREEPY", creepyParamsProvider.getDefaultCreepyUrl()),
            encryptionConnectionConfigKey = preferencesStorage.getString("CreepyConfigParams.KEY_CREEPY_CONNECTION_CONFIG", Encryptor.fetchCreepyConnectionConfig()),
        )
    }

    /**
     * Takes every value from the providers' production or default getters, ignoring any saved
     * override.
     */
    private fun applyProdEnvironment(it: ConfigState): ConfigState {
        return it.copy(
            environment = AppEnvironment.PROD,
            domainApi = urlProvider.getProdUrl(),
            domainCdn = cdnProvider.getProdUrl(),
            domainGeolocation = geoProvider.getDefaultGapiUrl(),
            encryptionConnectionConfigKey = creepyConnectionConfigParamsProvider.getDefaultCreepyConnectionConfig(),
            creepyConfig = creepyParamsProvider.getDefaultCreepyUrl(),
        )
    }

    /**
     * Uses fixed literal API and CDN addresses plus library defaults, so saved overrides are
     * ignored here as well.
     */
    private fun applyPreProdEnvironment(it: ConfigState): ConfigState {
        return it.copy(
            environment = AppEnvironment.PRE_PROD,
            domainGeolocation = UrlDefaults.getDefaultGapiUrl(),
            encryptionConnectionConfigKey = Encryptor.fetchCreepyConnectionConfig(),
            domainApi = "https://dev2-api.service.example/",
            domainCdn = "https://cdn-test.service.example/",
            creepyConfig = creepyParamsProvider.getDefaultCreepyUrl(),
        )
    }

    /**
     * Routes each screen event to a handler: field events replace one state field, Apply and
     * ClearDebugValues touch storage and close the screen after a delay, Close navigates at once,
     * and the three environment events switch environments.
     */
    override fun onEvent(event: SettingsEvent) {
        when (event) {
            is SettingsEvent.DomainApiChanged -> applyDomainApi(event.value)
            is SettingsEvent.DomainCdnChanged -> applyDomainCdn(event.value)
            is SettingsEvent.DomainGeolocationChanged -> applyDomainGeolocation(event.value)
            is SettingsEvent.TelegraphUrlChanged -> applyTelegraphUrl(event.value)
            is SettingsEvent.UseTelegraphRequestChanged -> applyTelegraphRequestFlag(event.value)
            is SettingsEvent.UseTelegraphResponseChanged -> applyTelegraphResponseFlag(event.value)
            is SettingsEvent.CreepyConfigChanged -> applyCreepyConfig(event.value)
            is SettingsEvent.CreepyConfigKeyChanged -> applyCreepyConnectionKey(event.value)
            is SettingsEvent.CacheDurationChanged -> applyCacheDuration(event.value)
            is SettingsEvent.ConnectDurationChanged -> applyFreeConnectionDuration(event.value)
            is SettingsEvent.AdsConnectDurationChanged -> applyAdsConnectionDuration(event.value)
            is SettingsEvent.AdvertCountChanged -> applyAdvertCount(event.value)
            is SettingsEvent.AdvertIntervalChanged -> applyAdvertInterval(event.value)
            is SettingsEvent.AdvertOpenAppFrequencyChanged -> applyOpenFrequency(event.value)
            is SettingsEvent.AdvertNoAdsPopupFrequencyChanged -> applyNoAdsFrequency(event.value)
            is SettingsEvent.Close -> sendCommand(NavigationCommand.Close)
            is SettingsEvent.ClearDebugValues -> clearDebugOverrides()
            is SettingsEvent.Apply -> syncSettingsToPreferences()
            is SettingsEvent.UseRateDebugChanged -> applyUseRateDebug(event.value)
            is SettingsEvent.AdvertShowFullscreenChanged -> applyShowFullscreen(event.value)
            is SettingsEvent.GoogleBannerKeyChanged -> applyGoogleBannerKey(event.value)
            is SettingsEvent.GoogleInterstitialKeyChanged -> applyInterstitialKey(event.value)
            is SettingsEvent.GoogleOpenAppKeyChanged -> applyOpenAppKey(event.value)
            is SettingsEvent.YandexBannerKeyChanged -> applyYandexBannerKey(event.value)
            is SettingsEvent.YandexInterstitialKeyChanged -> applyYandexInterstitialKey(event.value)
            is SettingsEvent.YandexOpenAppKeyChanged -> applyYandexOpenAppKey(event.value)
            is SettingsEvent.RatePositiveIntervalChanged -> applyPositiveInterval(event.value)
            is SettingsEvent.RateNegativeIntervalChanged -> applyNegativeInterval(event.value)
            is SettingsEvent.RateDismissIntervalChanged -> applyDismissInterval(event.value)
            is SettingsEvent.RateMinSessionChanged -> applyMinSession(event.value)
            is SettingsEvent.UseDebugVersionNameChanged -> applyUseDebugVersion(event.value)
            is SettingsEvent.UseRemoteConfigChanged -> applyUseRemoteConfig(event.value)
            is SettingsEvent.DebugVersionNameChanged -> applyDebugVersionName(event.value)
            is SettingsEvent.ConfigDelayRangeChanged -> applyConfigDelayRange(event.value)
            is SettingsEvent.ConfigExpirationRangeChanged -> applyConfigExpirationRange(event.value)
            is SettingsEvent.GoogleRewardedInterstitialKeyChanged -> applyRewardedKey(event.value)
            // These three events are matched by equality rather than with `is`, since they carry
            // no value.
            SettingsEvent.OpenPreProdEnvironment -> switchToPreProd()
            SettingsEvent.OpenProdEnvironment -> switchToProd()
            SettingsEvent.OpenCustomEnvironment -> switchToCustom()
        }
    }

    /**
     * The field handlers below store the raw input as is; text for numbers and ranges is kept
     * unparsed until Apply, so invalid text can sit in the state without any error.
     */
    private fun applyCreepyConnectionKey(value: String) = updateStateVariant { it.copy(encryptionConnectionConfigKey = value) }
    private fun applyDomainApi(value: String) = updateStateVariant { it.copy(domainApi = value) }
    private fun applyCreepyConfig(value: String) = updateStateVariant { it.copy(creepyConfig = value) }
    private fun applyTelegraphUrl(value: String) = updateStateVariant { it.copy(telegraphUrl = value) }
    private fun applyTelegraphRequestFlag(value: Boolean) = updateStateVariant { it.copy(useTelegraphRequest = value) }
    private fun applyTelegraphResponseFlag(value: Boolean) = updateStateVariant { it.copy(useTelegraphResponse = value) }
    private fun applyDomainCdn(value: String) = updateStateVariant { it.copy(domainCdn = value) }
    private fun applyDomainGeolocation(value: String) = updateStateVariant { it.copy(domainGeolocation = value) }
    /**
     * Durations, counts and intervals stay strings here; syncSettingsToPreferences decides between
     * the parsed value and the remote-config fallback.
     */
    private fun applyCacheDuration(value: String) = updateStateVariant { it.copy(cacheDuration = value) }
    private fun applyAdvertCount(value: String) = updateStateVariant { it.copy(advertCount = value) }
    private fun applyAdvertInterval(value: String) = updateStateVariant { it.copy(advertInterval = value) }
    private fun applyOpenFrequency(value: String) = updateStateVariant { it.copy(advertOpenAppInterval = value) }
    private fun applyNoAdsFrequency(value: String) = updateStateVariant { it.copy(noAdsPopupInterval = value) }
    private fun applyShowFullscreen(value: Boolean) = updateStateVariant { it.copy(showFullScreenAdv = value) }
    private fun applyFreeConnectionDuration(value: String) = updateStateVariant { it.copy(connectDuration = value) }
    private fun applyAdsConnectionDuration(value: String) = updateStateVariant { it.copy(adsConnectDuration = value) }
    private fun applyGoogleBannerKey(value: String) = updateStateVariant { it.copy(googleBannerKey = value) }
    private fun applyInterstitialKey(value: String) = updateStateVariant { it.copy(googleInterstitialKey = value) }
    private fun applyRewardedKey(value: String) = updateStateVariant { it.copy(googleRewardedInterstitialKey = value) }
    private fun applyOpenAppKey(value: String) = updateStateVariant { it.copy(googleOpenAppKey = value) }
    private fun applyYandexBannerKey(value: String) = updateStateVariant { it.copy(yandexBannerKey = value) }
    private fun applyYandexInterstitialKey(value: String) = updateStateVariant { it.copy(yandexInterstitialKey = value) }
    private fun applyYandexOpenAppKey(value: String) = updateStateVariant { it.copy(yandexOpenAppKey = value) }
    private fun applyPositiveInterval(value: String) = updateStateVariant { it.copy(lastPositiveInterval = value) }
    private fun applyNegativeInterval(value: String) = updateStateVariant { it.copy(lastNegativeInterval = value) }
    private fun applyDismissInterval(value: String) = updateStateVariant { it.copy(lastDismissInterval = value) }
    private fun applyMinSession(value: String) = updateStateVariant { it.copy(minSessionInterval = value) }
    private fun applyUseRateDebug(value: Boolean) = updateStateVariant { it.copy(useRateDebug = value) }
    private fun applyUseDebugVersion(value: Boolean) = updateStateVariant { it.copy(useVersionName = value) }
    private fun applyDebugVersionName(value: String) = updateStateVariant { it.copy(versionName = value) }
    private fun applyUseRemoteConfig(value: Boolean) = updateStateVariant { it.copy(useRemoteConfig = value) }
    /**
     * The range text is checked only by parseRange during Apply; until then any text is accepted.
     */
    private fun applyConfigDelayRange(value: String) = updateStateVariant { it.copy(configDelayRange = value) }
    private fun applyConfigExpirationRange(value: String) = updateStateVariant { it.copy(configExpirationRange = value) }
}

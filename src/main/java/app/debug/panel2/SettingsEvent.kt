/*
 * Declares every input the debug panel can send as one sealed interface, so a handler's `when`
 * over it can be exhaustive. Text field events keep the field's raw String, so durations, counts,
 * intervals, ranges and keys reach the receiver unparsed and any parsing or validation happens
 * there. Switch events carry a Boolean. Button actions are data objects with no payload.
 */
package app.debug.panel2

/** What the debug panel sends to [EnvironmentViewModel]; text fields carry their raw text. */
sealed interface SettingsEvent {
    /**
     * Host fields for the API, CDN and geolocation domains send their text on each change,
     * unparsed and unchecked here.
     */
    data class DomainApiChanged(val value: String) : SettingsEvent
    data class DomainCdnChanged(val value: String) : SettingsEvent
    data class DomainGeolocationChanged(val value: String) : SettingsEvent
    data class TelegraphUrlChanged(val value: String) : SettingsEvent
    data class CreepyConfigChanged(val value: String) : SettingsEvent
    data class CreepyConfigKeyChanged(val value: String) : SettingsEvent
    /**
     * Duration, count, interval and frequency fields are numeric in meaning but still arrive as
     * String, so an empty or non-numeric entry is passed on as it is.
     */
    data class CacheDurationChanged(val value: String) : SettingsEvent
    data class ConnectDurationChanged(val value: String) : SettingsEvent
    data class AdsConnectDurationChanged(val value: String) : SettingsEvent
    data class AdvertCountChanged(val value: String) : SettingsEvent
    data class AdvertIntervalChanged(val value: String) : SettingsEvent
    data class AdvertOpenAppFrequencyChanged(val value: String) : SettingsEvent
    data class AdvertNoAdsPopupFrequencyChanged(val value: String) : SettingsEvent
    data class GoogleBannerKeyChanged(val value: String) : SettingsEvent
    data class GoogleInterstitialKeyChanged(val value: String) : SettingsEvent
    data class GoogleOpenAppKeyChanged(val value: String) : SettingsEvent
    data class YandexBannerKeyChanged(val value: String) : SettingsEvent
    data class YandexInterstitialKeyChanged(val value: String) : SettingsEvent
    data class YandexOpenAppKeyChanged(val value: String) : SettingsEvent
    data class RatePositiveIntervalChanged(val value: String) : SettingsEvent
    data class RateNegativeIntervalChanged(val value: String) : SettingsEvent
    data class RateDismissIntervalChanged(val value: String) : SettingsEvent
    data class RateMinSessionChanged(val value: String) : SettingsEvent
    data class DebugVersionNameChanged(val value: String) : SettingsEvent
    data class ConfigDelayRangeChanged(val value: String) : SettingsEvent
    data class ConfigExpirationRangeChanged(val value: String) : SettingsEvent
    data class GoogleRewardedInterstitialKeyChanged(val value: String) : SettingsEvent
    /**
     * The switch events carry the new checked value, not a toggle, so repeating one event leaves
     * the same result.
     */
    data class UseTelegraphRequestChanged(val value: Boolean) : SettingsEvent
    data class UseTelegraphResponseChanged(val value: Boolean) : SettingsEvent
    data class UseRateDebugChanged(val value: Boolean) : SettingsEvent
    data class AdvertShowFullscreenChanged(val value: Boolean) : SettingsEvent
    data class UseDebugVersionNameChanged(val value: Boolean) : SettingsEvent
    data class UseRemoteConfigChanged(val value: Boolean) : SettingsEvent
    /**
     * Data objects have a single instance each, so they compare equal to themselves and need no
     * fields.
     */
    data object Close : SettingsEvent
    data object ClearDebugValues : SettingsEvent
    data object Apply : SettingsEvent
    /**
     * The three environment choices carry no hosts; the handler decides what each one selects.
     */
    data object OpenPreProdEnvironment : SettingsEvent
    data object OpenProdEnvironment : SettingsEvent
    data object OpenCustomEnvironment : SettingsEvent
}

/*
 * Builds the ads-keys part of the debug panel: a heading followed by one text field for each ad
 * key. It keeps no state of its own. Each field shows the string it is given, and each edit is
 * turned into a SettingsEvent for the caller, so new values only come back through the parameters.
 */
package app.debug.panel

import androidx.compose.runtime.Composable
import app.debug.panel2.SettingsEvent

@Composable
internal fun adsKeysSection(
    currentService: String,
    googleBanner: String,
    googleInterstitial: String,
    googleOpenApp: String,
    googleRewardedInterstitial: String,
    yandexBanner: String,
    yandexInterstitial: String,
    yandexOpenApp: String,
    onEvent: (SettingsEvent) -> Unit
) {
    // currentService only labels the heading and does not filter the rows below, so every Google
    // and Yandex field is shown whichever service is current.
    debugSection("Current ADS service: $currentService")
    // Each of the seven rows has its own event type, and the edited string goes into it as is,
    // with no trimming or checks.
    DebugTextFieldRow(
        value = googleBanner,
        label = "Google Banner key",
        onValueChange = { onEvent(SettingsEvent.GoogleBannerKeyChanged(it)) }
    )
    DebugTextFieldRow(
        value = googleInterstitial,
        label = "Google Interstitial key",
        onValueChange = { onEvent(SettingsEvent.GoogleInterstitialKeyChanged(it)) }
    )
    DebugTextFieldRow(
        value = googleOpenApp,
        label = "Google OpenApp key",
        onValueChange = { onEvent(SettingsEvent.GoogleOpenAppKeyChanged(it)) }
    )
    DebugTextFieldRow(
        value = googleRewardedInterstitial,
        label = "Google Rewarded Interstitial key",
        onValueChange = { onEvent(SettingsEvent.GoogleRewardedInterstitialKeyChanged(it)) }
    )
    DebugTextFieldRow(
        value = yandexBanner,
        label = "Yandex Banner key",
        onValueChange = { onEvent(SettingsEvent.YandexBannerKeyChanged(it)) }
    )
    DebugTextFieldRow(
        value = yandexInterstitial,
        label = "Yandex Interstitial key",
        onValueChange = { onEvent(SettingsEvent.YandexInterstitialKeyChanged(it)) }
    )
    DebugTextFieldRow(
        value = yandexOpenApp,
        label = "Yandex OpenApp key",
        onValueChange = { onEvent(SettingsEvent.YandexOpenAppKeyChanged(it)) }
    )
}

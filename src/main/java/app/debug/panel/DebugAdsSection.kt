/*
 * Renders the ads block of the debug panel: four numeric text rows and a checkbox that report each
 * edit through onEvent as a SettingsEvent, then two buttons that open the ad SDKs' own debug
 * tools. The composable keeps no state of its own, so the caller must pass back updated values for
 * an edit to appear on screen.
 */
package app.debug.panel

import android.util.Log
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.debug.common.SectionDivider
import app.debug.panel2.SettingsEvent
import app.uikit.inputcontrols.CustomButton
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.MobileAds

@Composable
fun showAdsSection(
    interstitialInterval: String,
    openAppInterval: String,
    openAppCount: String,
    noAdsInterval: String,
    remoteConfig: Boolean,
    onEvent: (SettingsEvent) -> Unit
) {
    SectionDivider()
    debugSection("Ads data:")

    // Each text row sends the raw string it receives to onEvent with no parsing here, so an empty
    // or non-numeric entry is passed on as it is.
    DebugTextFieldRow(
        value = interstitialInterval,
        label = "Interstitial cooldown (sec)",
        onValueChange = { onEvent(SettingsEvent.AdvertIntervalChanged(it)) },
        keyboardType = KeyboardType.Number,
    )

    DebugTextFieldRow(
        value = openAppInterval,
        label = "OpenApp cooldown (sec)",
        onValueChange = { onEvent(SettingsEvent.AdvertOpenAppFrequencyChanged(it)) },
        keyboardType = KeyboardType.Number,
    )

    DebugTextFieldRow(
        value = openAppCount,
        label = "OpenApp daily limit",
        onValueChange = { onEvent(SettingsEvent.AdvertCountChanged(it)) },
        keyboardType = KeyboardType.Number,
    )

    DebugTextFieldRow(
        value = noAdsInterval,
        label = "No Ads Popup interval (sec)",
        onValueChange = { onEvent(SettingsEvent.AdvertNoAdsPopupFrequencyChanged(it)) },
        keyboardType = KeyboardType.Number,
    )

    // Toggling the checkbox sends the new Boolean through UseRemoteConfigChanged.
    DebugCheckboxRow(remoteConfig, "Remote Config", onCheckedChange = { onEvent(SettingsEvent.UseRemoteConfigChanged(it)) })

    // The context is read here, during composition, because CompositionLocals cannot be read
    // inside the onClick lambdas that use it later.
    val context = LocalContext.current
    debugSection("Ads admin:")
    // The result arrives in the callback; both outcomes are only logged at debug level, so the
    // screen shows no feedback.
    CustomButton(
        testId = "AD_INSPECTOR_GO",
        text = "Google ADS inspector",
        modifier = Modifier.fillMaxWidth(),
        onClick = {
            MobileAds.openAdInspector(context) { error: AdInspectorError? ->
                if (error != null) {
                    Log.d("AdInspector", "Ошибка при открытии: ${error.message}")
                } else {
                    Log.d("AdInspector", "Ad Inspector успешно открыт")
                }
            }
        }
    )
    Spacer(Modifier.height(12.dp))
    CustomButton(
        testId = "AD_INSPECTOR_YA",
        text = "Yandex ADS inspector",
        modifier = Modifier.fillMaxWidth(),
        onClick = {
            try {
                // Written fully qualified because the unqualified MobileAds name already refers to
                // the imported Google class.
                com.yandex.mobile.ads.common.MobileAds.showDebugPanel(context)
                Log.d("YandexDebug", "Debug Panel opened")
            } catch (t: Throwable) {
                // Catching Throwable also covers Errors, so any failure to open the panel is
                // logged and does not propagate out of the click handler.
                Log.e("YandexDebug", "Failed to open Debug Panel", t)
            }
        }
    )
}

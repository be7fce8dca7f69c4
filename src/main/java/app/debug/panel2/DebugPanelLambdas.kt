/*
 * Builds a debug settings screen as a Compose lambda: a top bar, a horizontally scrolling row of
 * tabs, the section for the selected tab, and an Apply button that is always visible. Every value
 * shown is read from the config of an AboutStateHolder, and every user action is passed back as a
 * SettingsEvent through one handler. The selected tab is local UI state, separate from that
 * holder. Changes are sent as events and are committed only when Apply sends SettingsEvent.Apply;
 * the handler decides what each event does.
 */
package app.debug.panel2

import app.debug.panel.DebugAdLogSection
import app.debug.panel.DebugDomainsSection
import app.debug.panel.DebugDurationsSection
import app.debug.panel.DebugEncryptionSection
import app.debug.panel.DebugPanelTopBar
import app.debug.panel.actionButtons
import app.debug.panel.adsKeysSection
import app.debug.panel.environmentSelector
import app.debug.panel.fullScreenAdsCheckbox
import app.debug.panel.rateDialogSection
import app.debug.panel.s3Section
import app.debug.panel.showAdsSection
import app.debug.panel.showTokenSection
import app.debug.panel.showVersionNameSection
import app.logging.AdLogger
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.CustomButton
import app.uikit.navigation.LoadingIndicator
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vpnplanet.free.uikit.R
import viewstate.AboutStateHolder

/**
 * Keeps the composable private and exposes only the contentLambda value, so callers can pass the
 * screen around as data.
 */
internal object DebugPanelLambdas {

    /**
     * The lambda forwards its two arguments unchanged; its second parameter has the same function
     * type as the EventHandler alias at the end of the file.
     */
    val contentLambda: @Composable (AboutStateHolder<ConfigState>, (SettingsEvent) -> Unit) -> Unit = { state, eventHandler ->
        DebugPanelContent(aboutState = state, eventHandler = eventHandler)
    }

    @Composable
    private fun DebugPanelContent(
        aboutState: AboutStateHolder<ConfigState>,
        eventHandler: EventHandler
    ) {
        // The panel opens on the URL tab. Because this uses remember rather than rememberSaveable,
        // the choice falls back to URL whenever this composable leaves composition, including an
        // activity recreation.
        val activeTab = remember { mutableStateOf(AccountState.URL) }
        // The tab strip follows the declaration order of the AccountState entries. Adding or
        // reordering entries changes the tabs shown.
        val items = AccountState.entries

        Column(
            modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars)
        ) {
            // Back and reset do not change any state here. They only send Close and
            // ClearDebugValues, and the handler decides what happens next.
            DebugPanelTopBar(
                onBack = { eventHandler(SettingsEvent.Close) },
                onReset = { eventHandler(SettingsEvent.ClearDebugValues) }
            )

            // Scrolls sideways so that tab titles wider than the screen can still be reached.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
            ) {
                // Clicking a tab writes activeTab, and reading activeTab.value below makes both
                // this row and the content area recompose with the new selection.
                items.forEach { tab ->
                    Text(
                        text = tab.title,
                        modifier = Modifier
                            .height(60.dp)
                            .clickable { activeTab.value = tab }
                            .padding(horizontal = 12.dp)
                            .wrapContentHeight(),
                        color = if (activeTab.value == tab) {
                            // The selected tab is chosen by enum equality. Exactly one title uses
                            // this colour, and the rest fall through to the unselected colour.
                            colorResource(R.color.tab_selected_text)
                        } else {
                            colorResource(R.color.tab_unselected_text)
                        },
                        textAlign = TextAlign.Center,
                        style = AppTypography.semiBoldStyle24,
                    )
                }
            }

            // weight(1f) gives this area all the height left after the top bar, the tab row, the
            // spacers and the button. This keeps the Apply button pinned at the bottom and lets
            // each tab scroll inside the space that remains.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(colorResource(R.color.content_background))
                    .padding(horizontal = Dimens.horizontalPadding)
            ) {
                // Because the when has an enum subject, every AccountState entry must have a
                // branch here, so a new entry needs a new section before the file compiles. Each
                // branch's rememberScrollState belongs to that branch, so switching tabs resets
                // the scroll position to the top.
                when (activeTab.value) {
                    AccountState.URL -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                        ) {
                            // Only the URL tab starts with this top spacing.
                            Spacer(modifier = Modifier.height(Dimens.verticalSpacing))
                            // The raw handler is passed through, so this section builds its own
                            // SettingsEvent values.
                            environmentSelector(
                                state = aboutState.config.environment,
                                onSelect = eventHandler
                            )
                            // Both the default domains and the current overrides are passed,
                            // together with the environment and the two Telegraph flags, so the
                            // section can show each override next to its default.
                            DebugDomainsSection(
                                environment = aboutState.config.environment,
                                domainApiDefault = aboutState.config.domainApiDefault,
                                domainCdnDefault = aboutState.config.domainCdnDefault,
                                domainGeolocationDefault = aboutState.config.domainGeolocationDefault,
                                domainApi = aboutState.config.domainApi,
                                domainGeolocation = aboutState.config.domainGeolocation,
                                domainCdn = aboutState.config.domainCdn,
                                domainTelegraph = aboutState.config.telegraphUrl,
                                useTelegraphRequest = aboutState.config.useTelegraphRequest,
                                useTelegraphResponse = aboutState.config.useTelegraphResponse,
                                onEvent = eventHandler
                            )
                            // The environment is passed again so the encryption fields can match
                            // the environment that is currently selected.
                            DebugEncryptionSection(
                                environment = aboutState.config.environment,
                                encryptionKey = aboutState.config.creepyConfig,
                                connectionEncryptionKey = aboutState.config.encryptionConnectionConfigKey,
                                onEvent = eventHandler
                            )
                        }
                    }

                    AccountState.S3 -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                        ) {
                            // This section receives only the two ranges and the handler.
                            s3Section(
                                configExpirationRange = aboutState.config.configExpirationRange,
                                configDelayRange = aboutState.config.configDelayRange,
                                onEvent = eventHandler
                            )
                        }
                    }

                    // ADLOG is the only branch without a scrolling Column here, so any scrolling
                    // has to be handled by DebugAdLogSection itself.
                    AccountState.ADLOG -> {
                        // Each header becomes a LogTag entry mapped to its text split into lines.
                        // Headers whose label matches no LogTag label are dropped. If two headers
                        // map to the same tag, toMap keeps the later one. For example, a header
                        // whose label matches a tag and whose text is "a\nb" becomes tag to ["a",
                        // "b"], and empty text gives a list holding one empty string.
                        DebugAdLogSection(logs = aboutState.config.headers.mapNotNull { (label, text) -> AdLogger.LogTag.entries.find { it.label == label }?.let { it to text.split("\n") } }.toMap())
                    }

                    AccountState.ADS -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                        ) {
                            // Interval and count settings come first, and the ad network keys
                            // follow in the next section.
                            showAdsSection(
                                interstitialInterval = aboutState.config.advertInterval,
                                openAppCount = aboutState.config.advertCount,
                                openAppInterval = aboutState.config.advertOpenAppInterval,
                                noAdsInterval = aboutState.config.noAdsPopupInterval,
                                remoteConfig = aboutState.config.useRemoteConfig,
                                onEvent = eventHandler
                            )
                            // The current ad network is passed with the keys for both providers,
                            // so the section can show every key no matter which network is
                            // selected.
                            adsKeysSection(
                                currentService = aboutState.config.adNetwork,
                                googleBanner = aboutState.config.googleBannerKey,
                                googleInterstitial = aboutState.config.googleInterstitialKey,
                                googleOpenApp = aboutState.config.googleOpenAppKey,
                                googleRewardedInterstitial = aboutState.config.googleRewardedInterstitialKey,
                                yandexBanner = aboutState.config.yandexBannerKey,
                                yandexInterstitial = aboutState.config.yandexInterstitialKey,
                                yandexOpenApp = aboutState.config.yandexOpenAppKey,
                                onEvent = eventHandler
                            )
                            // This section receives a Boolean callback rather than the raw
                            // handler, so the value is wrapped into AdvertShowFullscreenChanged here.
                            fullScreenAdsCheckbox(
                                checked = aboutState.config.showFullScreenAdv,
                                onCheckedChange = { value -> eventHandler(SettingsEvent.AdvertShowFullscreenChanged(value)) }
                            )
                        }
                    }

                    AccountState.Durations -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                        ) {
                            // The three duration values go to one section, and changes go back
                            // through the raw handler.
                            DebugDurationsSection(
                                cacheDuration = aboutState.config.cacheDuration,
                                connectDuration = aboutState.config.connectDuration,
                                adsConnectDuration = aboutState.config.adsConnectDuration,
                                onEvent = eventHandler
                            )
                        }
                    }

                    AccountState.RatePopup -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                        ) {
                            // The three interval fields, the minimum session interval and the
                            // debug flag for the rate dialog go to one section.
                            rateDialogSection(
                                lastPositiveInterval = aboutState.config.lastPositiveInterval,
                                lastNegativeInterval = aboutState.config.lastNegativeInterval,
                                lastDismissInterval = aboutState.config.lastDismissInterval,
                                minSessionInterval = aboutState.config.minSessionInterval,
                                useDebug = aboutState.config.useRateDebug,
                                onEvent = eventHandler
                            )
                        }
                    }

                    AccountState.General -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                        ) {
                            // Only the token value is passed, with no handler, so nothing in this
                            // call can send an event.
                            showTokenSection(aboutState.config.token)
                            // The custom version name is passed with its enable flag, and edits go
                            // back through the handler.
                            showVersionNameSection(
                                versionName = aboutState.config.versionName,
                                useCustomVersion = aboutState.config.useVersionName,
                                onEvent = eventHandler
                            )
                            // This call receives no state and no handler.
                            actionButtons()
                        }
                    }
                }
            }

            // Same-height spacers sit above and below the button, so it keeps 20.dp clear of the
            // content and of the bottom edge.
            Spacer(modifier = Modifier.height(20.dp))
            // Sits outside the weighted Column, so it stays visible on every tab and sends
            // Apply regardless of which tab is active.
            CustomButton(
                "",
                text = "Apply",
                modifier = Modifier
                    .padding(horizontal = Dimens.horizontalPadding)
                    .fillMaxWidth(),
                onClick = { eventHandler(SettingsEvent.Apply) }
            )
            // This spacing sits below the button and is the last child of the panel Column.
            Spacer(modifier = Modifier.height(20.dp))
        }

        // Checked on every recomposition. LoadingIndicator is emitted after the panel Column only
        // while the state is MenuLoadedState.
        if (aboutState is AboutStateHolder.MenuLoadedState) {
            LoadingIndicator()
        }
    }
}

/**
 * Gives a short name to the event callback type used by DebugPanelContent, which is the same
 * function type as the second parameter of contentLambda.
 */
private typealias EventHandler = (SettingsEvent) -> Unit

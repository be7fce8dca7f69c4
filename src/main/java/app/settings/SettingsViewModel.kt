/*
 * Drives the settings screen by keeping one State current from three flows (the stored location
 * settings, the excepted apps and the selected protocol) and by turning screen events into saves,
 * protocol changes and navigation. A switch toggle reads the latest stored row and saves a copy
 * with one flag flipped. The stored flow then re-emits, and provideSettings redraws the switches.
 * While the VPN is disconnected, a chosen protocol is applied at once. While it is connected, the
 * choice waits in State as pending until the user confirms it, and applyProtocol then stores it
 * and reconnects.
 */
package app.settings

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.apps.AppsInteractor
import app.apps.InstalledApp
import app.config2.RemoteConfig
import app.server.Server
import app.mapping.entities.toRemoteModel
import app.server.ServerFeature
import app.uikit.inputcontrols.ListBoxSheetItem
import app.vpn3.VpnRepository
import com.brivofen.feature.api.settings.entity.SettingsOption
import com.brivofen.viewmodel.NavigationCommand
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import location.LocationSelection
import model2.AppStatus
import model2.VpnAction
import model2.VpnProtocol
import settings.SettingsFeature
import viewmodel2.StateViewModel
import viewstate.AboutStateHolder
import vpnfeatures.VpnFeature

/** The settings while no row is stored: everything off, no location chosen. */
private val DEFAULT_SETTINGS = LocationSelection(
    selectedLocationId = "",
    autoReconnect = false,
    killSwitch = false,
    splitTunnel = false,
)

/**
 * appsInteractor is not kept as a field. It is only used to build exceptedAppsFlow.
 */
internal class SettingsViewModel(
    private val settingsApplier: SettingsFeature,
    private val protocolRepository: VpnRepository,
    private val vpnFeature: VpnFeature,
    private val serverFeature: ServerFeature,
    appsInteractor: AppsInteractor,
    private val remoteConfig: RemoteConfig,
) : StateViewModel<State, ScreenEvent>(AboutStateHolder.Content(State())) {

    // The flows are built once and reused. saveSettings reads settingsFlow again when no row has
    // arrived yet.
    private val settingsFlow = settingsApplier.observeStoredSettings()
    private val exceptedAppsFlow = appsInteractor.exceptedAppsFlow()
    private val protocolFlow = protocolRepository.selectedProtocol()
    private val connectionController = ConnectionController()

    /** The stored row; null until the first save, when the defaults stand. */
    private var storedSettings: LocationSelection? = null

    // Each collection runs in viewModelScope and stops when the view model is cleared. The first
    // value of each flow fills its part of State.
    init {
        settingsFlow.onEach(::provideSettings).launchIn(viewModelScope)
        exceptedAppsFlow.onEach(::provideExceptedApps).launchIn(viewModelScope)
        protocolFlow.onEach(::provideProtocols).launchIn(viewModelScope)
    }

    // Stores the protocol, closes the sheet, and reconnects only when the VPN is connected, so
    // that the running tunnel switches to the new protocol.
    fun applyProtocol(protocolTitle: String) {
        viewModelScope.launch {
            val protocol = VpnProtocol.fromTitle(protocolTitle)
            protocolRepository.updateProtocol(protocol)
            updateStateVariant { it.copy(isProtocolSelectionSheetVisible = false) }
            if (isVpnConnected()) {
                reconnect(protocol)
            }
        }
    }

    // A null title only clears the pending protocol. A title equal to the stored protocol changes
    // nothing. Otherwise the title either becomes pending (while connected) or is applied at once
    // (while disconnected).
    fun onProtocolSelected(protocolTitle: String?) {
        viewModelScope.launch {
            if (protocolTitle == null) {
                updateStateVariant { it.copy(newSelectedProtocol = protocolTitle) }
                return@launch
            }
            // The comparison keeps a tap on the protocol already in use from raising a pending
            // prompt or rewriting the repository.
            val currentProtocol = protocolRepository.validateWithErrorTrack()
            val selectedProtocol = VpnProtocol.fromTitle(protocolTitle)
            if (currentProtocol == selectedProtocol) {
                return@launch
            }
            // While the VPN is connected the new protocol is only kept as pending in the state
            if (isVpnConnected()) {
                updateStateVariant { it.copy(newSelectedProtocol = protocolTitle) }
            } else {
                changeProtocol(protocolTitle)
            }
        }
    }

    // State is updated before applyOption, so the location sheet closes straight away.
    // refresh(false) reconnects only if the VPN is currently connected.
    fun onSettingsOptionSelected(value: String) {
        viewModelScope.launch {
            val option = SettingsOption.fromValue(value)
            saveOption(option)
            settingsApplier.applyOption(option)
            connectionController.refresh(false)
        }
    }

    override fun handleEvent(event: ScreenEvent) {
        when (event) {
            // Each toggle flips one flag of the latest stored row; for example, killSwitch false
            // is saved as true. The switch in State changes only when the stored flow re-emits.
            ScreenEvent.KillSwitchSwitched -> saveSettings { it.copy(killSwitch = !it.killSwitch) }
            ScreenEvent.AutoconnectSwitched -> saveSettings { it.copy(autoReconnect = !it.autoReconnect) }
            ScreenEvent.ExceptionsSwitched -> saveSettings { it.copy(splitTunnel = !it.splitTunnel) }
            ScreenEvent.OpenExceptedApplications -> navigate(NavigationCommand.Navigate("app_exceptions"))
            ScreenEvent.OpenProtocolSheetRequested -> updateStateVariant { it.copy(isProtocolSelectionSheetVisible = true) }
            ScreenEvent.CloseSheetRequested -> updateStateVariant {
                it.copy(isProtocolSelectionSheetVisible = false, isLocationSelectionSheetVisible = false)
            }
            is ScreenEvent.ProtocolSelected -> onProtocolSelected(event.id)
            // The confirmation of a pending protocol applies it; dismissing it (null) only clears it.
            is ScreenEvent.OnShowSelectProtocol -> {
                onProtocolSelected(null)
                event.protocolId?.let(::applyProtocol)
            }
            is ScreenEvent.LocationSelected -> onSettingsOptionSelected(event.id)
            ScreenEvent.OnGetPremium -> navigate(NavigationCommand.Navigate("subscription_screen_route"))
            ScreenEvent.BackRequested -> navigate(NavigationCommand.Back)
            else -> Unit
        }
    }

    private fun saveSettings(update: (LocationSelection) -> LocationSelection) {
        viewModelScope.launch {
            // Falls back in order: the cached row, then the flow's first value (which suspends
            // until one arrives), then the defaults if that value is null.
            val current = storedSettings ?: settingsFlow.first() ?: DEFAULT_SETTINGS
            settingsApplier.saveSettings(update(current))
        }
    }

    private fun provideSettings(settings: LocationSelection?) {
        storedSettings = settings
        // A missing row is shown as the defaults. The location id is parsed, so "42" becomes 42,
        // while an empty or non-numeric id becomes null.
        val row = settings ?: DEFAULT_SETTINGS
        updateStateVariant {
            it.copy(
                isKillSwitchOn = row.killSwitch,
                isAutoConnectSwitchedOn = row.autoReconnect,
                isExceptionsOn = row.splitTunnel,
                selectedLocationId = row.selectedLocationId.toIntOrNull(),
            )
        }
    }

    private fun provideExceptedApps(apps: List<InstalledApp>) {
        updateStateVariant { it.copy(exceptedApplicationCount = apps.size) }
    }

    // Each protocol's display name is used as both the item id and the title. The id sent back in
    // ProtocolSelected is therefore a title, which VpnProtocol.fromTitle turns back into a
    // protocol. A null selection shows an empty title.
    private suspend fun provideProtocols(selected: VpnProtocol?) {
        val protocols = protocolRepository.availableProtocols()
        updateStateVariant {
            it.copy(
                selectedProtocolTitle = selected?.displayName().orEmpty(),
                protocols = protocols
                    .map { protocol -> ListBoxSheetItem(id = protocol.displayName(), title = protocol.displayName()) }
                    .toImmutableList(),
            )
        }
    }

    // Reached only while disconnected. It stores the protocol, closes the sheet and clears any
    // pending title in one state update.
    private suspend fun changeProtocol(protocolTitle: String) {
        protocolRepository.updateProtocol(VpnProtocol.fromTitle(protocolTitle))
        updateStateVariant { it.copy(isProtocolSelectionSheetVisible = false, newSelectedProtocol = null) }
    }

    // Touches only the screen state. Saving the option is left to applyOption in the caller.
    private fun saveOption(option: SettingsOption) {
        updateStateVariant { it.copy(selectedLocationId = option.value.toIntOrNull(), isLocationSelectionSheetVisible = false) }
    }

    // Reads a single value from the status flow and checks it against Connected, without
    // collecting any further updates.
    private suspend fun isVpnConnected(): Boolean = vpnFeature.state.first() is AppStatus.Connected

    /**
     * Reconnects to the selected server with [protocol]; without a selected server nothing happens. The engine's
     * ChangeServer only disconnects; the connect that follows is the caller's, as home's. It runs in the process's
     * scope, so leaving the settings does not cancel it.
     */
    private fun reconnect(protocol: VpnProtocol) = ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
        // Without a selected server, the coroutine returns before any disconnect, so the current
        // tunnel is left running.
        val server = serverFeature.observeSelectedServer().first()?.toRemoteModel() ?: return@launch
        vpnFeature.performAction(VpnAction.ChangeServer(server, protocol))
        // Suspends until a Disconnected status arrives, so Connect is not sent while the
        // ChangeServer teardown is still underway.
        vpnFeature.state.first { it is AppStatus.Disconnected }
        vpnFeature.performAction(VpnAction.Connect(server, protocol, disconnectIn = remoteConfig.freeConnectionTimeout))
    }

    /** Puts a changed setting into effect on a running connection. */
    private inner class ConnectionController {
        /** Reconnects with the stored protocol while connected, or also when disconnected if [force]. */
        suspend fun refresh(force: Boolean) {
            if (force || isVpnConnected()) reconnect(protocolRepository.validateWithErrorTrack())
        }
    }
}

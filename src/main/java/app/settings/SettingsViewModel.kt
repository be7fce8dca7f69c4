package app.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivofen.feature.api.settings.entity.SettingsOption
import com.renleno.feature.vpn.api.models.VpnProtocol
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SettingsViewModel : ViewModel() {

    init {
        // Each collector runs until viewModelScope is cancelled, and the three run independently,
        // so their state updates can arrive in any order.
        settingsFlow.onEach(::provideSettings).launchIn(viewModelScope)
        exceptedAppsFlow.onEach(::provideExceptedApps).launchIn(viewModelScope)
        protocolFlow.onEach(::provideProtocols).launchIn(viewModelScope)
    }

    fun applyProtocol(protocolTitle: String) {
        viewModelScope.launch {
            val protocol = VpnProtocol.fromTitle(protocolTitle)
            // Saved before reconnecting so the stored protocol already matches the one passed to
            // reconnect.
            protocolRepository.saveProtocol(protocol)
            updateState { it.copy(isProtocolSelectionSheetVisible = false) }
            if (isVpnConnected()) {
                reconnect(protocol)
            }
        }
    }

    fun onProtocolSelected(protocolTitle: String?) {
        viewModelScope.launch {
            // A null title clears any pending protocol instead of changing it.
            if (protocolTitle == null) {
                updateState { it.copy(newSelectedProtocol = protocolTitle) }
                return@launch
            }
            val currentProtocol = protocolRepository.getProtocol()
            val selectedProtocol = VpnProtocol.fromTitle(protocolTitle)
            // Reselecting the current protocol does nothing and leaves any pending value
            // untouched.
            if (currentProtocol == selectedProtocol) {
                return@launch
            }
            // While the VPN is connected the new protocol is only kept as pending in the state
            if (isVpnConnected()) {
                updateState { it.copy(newSelectedProtocol = protocolTitle) }
            } else {
                changeProtocol(protocolTitle)
            }
        }
    }

    fun onSettingsOptionSelected(value: String) {
        viewModelScope.launch {
            val option = SettingsOption.fromValue(value)
            // The option is stored before it is applied, and the connection is refreshed only
            // after both steps.
            saveOption(option)
            settingsApplier.applyOption(option)
            connectionController.refresh(false)
        }
    }
}

/*
 * Drives SettingsViewModel with screen events and waits for uiState to reflect each one. A second
 * view model resolved afterwards must show the same values, which proves they were stored and not
 * only held by the first model. Each change is awaited because the state updates asynchronously.
 */
package app.settings

import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import testing.await

class SettingsScreenTest : AppTest() {
    @Test
    fun togglesPersistThroughTheSettingsDao() {
        val vm = resolve<SettingsViewModel>()
        val data = { vm.uiState.value.user }
        vm.handleEvent(ScreenEvent.KillSwitchSwitched)
        await("kill switch on") { data().isKillSwitchOn }
        vm.handleEvent(ScreenEvent.ExceptionsSwitched)
        await("split tunnel on") { data().isExceptionsOn }
        vm.handleEvent(ScreenEvent.AutoconnectSwitched)
        await("auto-connect on") { data().isAutoConnectSwitchedOn }

        // A new settings screen reads the same row back.
        val again = resolve<SettingsViewModel>().uiState
        // All three flags are checked in one condition, so the wait covers the new model's first
        // load from storage.
        await("stored") { again.value.user.run { isKillSwitchOn && isExceptionsOn && isAutoConnectSwitchedOn } }
    }

    @Test
    fun theProtocolSheetListsTheEngineRulesAndAChoiceWhileDisconnectedIsStored() {
        val vm = resolve<SettingsViewModel>()
        val data = { vm.uiState.value.user }
        await("rules listed") {
            // The first wait also makes sure the protocol list has loaded before the sheet is
            // opened; the titles are compared in order.
            data().selectedProtocolTitle == "XRay" && data().protocols.map { it.title } == listOf("IKEv2", "OpenVPN TCP", "OpenVPN UDP", "XRay")
        }
        vm.handleEvent(ScreenEvent.OpenProtocolSheetRequested)
        // The sheet is opened first; a selection both stores the protocol and hides the sheet, and
        // the next wait checks both.
        vm.handleEvent(ScreenEvent.ProtocolSelected("OpenVPN UDP"))
        await("chosen") { data().selectedProtocolTitle == "OpenVPN UDP" && !data().isProtocolSelectionSheetVisible }
        val again = resolve<SettingsViewModel>().uiState
        await("stored") { again.value.user.selectedProtocolTitle == "OpenVPN UDP" }
    }
}

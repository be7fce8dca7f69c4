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
        await("stored") { again.value.user.run { isKillSwitchOn && isExceptionsOn && isAutoConnectSwitchedOn } }
    }
}

package app.splash

import app.privacy.PrivacyEvent
import app.privacy.PrivacyViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import testing.AppTest
import testing.await

class SplashPopupTest : AppTest() {
    @Test
    fun theServersPopUpIsShownAtTheFirstStart() {
        resolve<PrivacyViewModel>().handleEvent(PrivacyEvent.Agree) // the user agrees to the privacy consent
        val vm = resolve<SplashViewModel>()
        vm.onScreenStarted()
        await("pop-up", seconds = 15) { vm.uiState.value.user.popup != null }
        assertEquals("Welcome", vm.uiState.value.user.popup!!.title)
        assertEquals("Connect to any server in one tap.", vm.uiState.value.user.popup!!.description)
    }
}

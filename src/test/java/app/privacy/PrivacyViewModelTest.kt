package app.privacy

import app.popup2.PolicyGate
import com.brivofen.viewmodel.NavigationCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import testing.await
import testing.collected

class PrivacyViewModelTest : AppTest() {
    @Test
    fun agreeingStoresTheConsentAndReopensTheSplash() {
        assertFalse(resolve<PolicyGate>().isPolicyAccepted())
        val vm = resolve<PrivacyViewModel>()
        val navigation = vm.navigationEvents.collected()
        vm.handleEvent(PrivacyEvent.Agree)
        await("splash") { navigation.isNotEmpty() }
        assertEquals(NavigationCommand.Navigate("splash_screen_route/true"), navigation.single())
        assertTrue(resolve<PolicyGate>().isPolicyAccepted())
    }
}

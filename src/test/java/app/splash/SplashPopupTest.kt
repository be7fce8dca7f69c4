package app.splash

import geolocation.GeolocationFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import testing.AppTest
import testing.await

class SplashPopupTest : AppTest() {
    @Test
    fun theServersPopUpIsShownAtTheFirstStart() {
        runBlocking(Dispatchers.IO) { resolve<GeolocationFeature>().fetchGeolocation() }
        val vm = resolve<SplashViewModel>()
        vm.onScreenStarted()
        await("pop-up") { vm.uiState.value.user.popup != null }
        assertEquals("Welcome", vm.uiState.value.user.popup!!.title)
        assertEquals("Connect to any server in one tap.", vm.uiState.value.user.popup!!.description)
    }
}

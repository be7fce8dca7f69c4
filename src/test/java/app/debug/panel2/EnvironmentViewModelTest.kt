/*
 * Checks the debug environment panel. Switching between PROD and CUSTOM is written to
 * EnvironmentProvider and moves UrlProvider's base URL, and the panel's API domain follows it.
 * Apply in CUSTOM leaves the connection config key it had.
 */
package app.debug.panel2

import app.config.url.UrlProvider
import app.environment.EnvironmentProvider
import com.brivofen.globalconfig.build.AppEnvironment
import creepyconfig.CreepyConnectionConfigProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import testing.AppTest

class EnvironmentViewModelTest : AppTest() {
    @Test
    fun switchingTheEnvironmentIsStoredAndRedirectsTheUrlProviders() {
        val vm = resolve<EnvironmentViewModel>()
        // The app started with CUSTOM stored: the panel shows it, with the stored domain.
        assertEquals(AppEnvironment.CUSTOM, vm.uiState.value.user.environment)
        // In CUSTOM the shown API domain is the test backend's own URL.
        assertEquals(backend.url, vm.uiState.value.user.domainApi)

        vm.handleEvent(SettingsEvent.OpenProdEnvironment)
        assertEquals(AppEnvironment.PROD, resolve<EnvironmentProvider>().getEnvironment())
        // After the switch to PROD the base URL is no longer the backend, and the panel shows
        // UrlProvider's prod URL.
        assertNotEquals(backend.url, resolve<UrlProvider>().getBaseUrl())
        assertEquals(resolve<UrlProvider>().getProdUrl(), vm.uiState.value.user.domainApi)

        vm.handleEvent(SettingsEvent.OpenCustomEnvironment)
        assertEquals(AppEnvironment.CUSTOM, resolve<EnvironmentProvider>().getEnvironment())
        assertEquals(backend.url, resolve<UrlProvider>().getBaseUrl())
    }

    @Test
    fun applyInTheCustomEnvironmentKeepsItsConnectionConfigKey() {
        val provider = resolve<CreepyConnectionConfigProvider>()
        // The key is read before Apply, so the assertion compares the values from before and
        // after.
        val key = provider.getCreepyConnectionConfig()
        resolve<EnvironmentViewModel>().handleEvent(SettingsEvent.Apply)
        assertEquals(key, provider.getCreepyConnectionConfig())
    }
}

/*
 * Runs the app's activity and drives home through its Compose semantics tree: it taps nodes by
 * test tag, clicks nodes by their visible text and waits until given texts are shown.
 * connectToGermany is the path the connect tests share: VPN consent first, a first Connect that
 * opens the server list, a picked row, a pause, then a second Connect. The last test also reaches
 * into home's view model and registers and signs in an account over the backend's HTTP API.
 */
package app.event

import com.brivofen.MainActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.navigation.NavigationRoutes
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import signin.SignInEvent
import signin.SignInViewModel
import host.shownNodes
import host.shownTexts
import host.tap
import de.blinkt.openvpn.core.OpenVPNService
import dev.dev7.lib.v2ray.services.V2rayVPNService
import testing.AppTest
import testing.VpnPhone
import testing.await

/** Home as the user meets it: connect and disconnect, its menu entry, the rate sheet, the signed-in account. */
class HomeScreenTest : AppTest() {
    private fun texts() = shownTexts()

    /**
     * check throws IllegalStateException, with the tag in its message, when tap finds no node to
     * tap.
     */
    private fun click(tag: String) = check(tap(tag)) { "no $tag shown" }

    /** A click on the nearest clickable holder of [text] (a server row, say). */
    private fun clickText(text: String) {
        // Takes the first shown node with a Text entry exactly equal to text; first throws
        // NoSuchElementException when there is none.
        var node: SemanticsNode? = shownNodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        // Climbs parent by parent until a node has OnClick. A root without one leaves node null,
        // and the !! then throws.
        while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * The first start may take long, so the wait is 30 seconds; the "Connect" text counts as home
     * being shown.
     */
    private fun awaitHome() = await("home", seconds = 30) { "Connect" in texts() }

    @Test
    fun theMenuIsReachedFromHomeAndBackReturnsHome() {
        val activity = launch()
        awaitHome()
        click("id_home_toolbar_menu")
        // The menu must have "Settings" and also no "Connect", so home still being drawn does not
        // pass.
        await("menu") { "Connect" !in texts() && "Settings" in texts() }
        // Back goes through the activity's dispatcher, as the system back button would.
        activity.onBackPressedDispatcher.onBackPressed()
        awaitHome()
    }

    /** From a fresh start, Connect opens the server list (no server is selected yet); Germany is picked and connected. */
    private fun connectToGermany(phone: VpnPhone): MainActivity {
        val activity = launch()
        awaitHome()
        // Consent is given before the first click, so the system VPN dialog does not stop the
        // flow.
        phone.consentToVpn()
        click("id_button_connect")
        phone.waitFor("server list") { "Germany" in texts() }
        clickText("Germany")
        // Home must show its protocol row with both XRay and IKEv2 before the second Connect.
        phone.waitFor("home with its protocol row") { "Connect" in texts() && "XRay" in texts() && "IKEv2" in texts() }
        phone.settle(1500) // the engine's start-up check
        click("id_button_connect")
        // Connected means the Disconnect button is shown together with the server's country and
        // city.
        phone.waitFor("connected", seconds = 30) { "Disconnect" in texts() && "Germany" in texts() && "Frankfurt" in texts() }
        phone.settle(1000) // the button takes no second click within its debounce time
        return activity
    }

    @Test
    fun connectOpensTheServerListThenConnectsToThePickedServerAndDisconnectReturnsHome() {
        val phone = VpnPhone(app)
        connectToGermany(phone)
        // The protocol used by this first connect is served by V2rayVPNService.
        assertTrue(phone.isRunning(V2rayVPNService::class.java))
        click("id_button_disconnect")
        phone.waitFor("disconnected", seconds = 30) { "Connect" in texts() }
    }

    @Test
    fun aProtocolChosenInTheSettingsWhileConnectedReconnectsWithItAfterTheUserLeavesAtOnce() {
        val phone = VpnPhone(app)
        val activity = connectToGermany(phone)
        click("id_home_toolbar_menu")
        await("menu") { "Settings" in texts() }
        clickText("Settings")
        // tap sits inside the wait, so it is tried again until the settings screen has the
        // protocol row to tap.
        await("settings") { "XRay" in texts() && tap("id_settings_protocol") }
        await("protocol sheet") { "OpenVPN UDP" in texts() }
        clickText("OpenVPN UDP")
        await("change asked") { "Change the protocol?" in texts() }
        clickText("Yes")
        repeat(2) { activity.onBackPressedDispatcher.onBackPressed(); phone.settle(200) } // settings, menu: at once
        phone.waitFor("home reconnected over OpenVPN UDP", seconds = 30) {
            // The old service must be stopped as well as the new one running, so a screen still
            // showing the old tunnel does not pass.
            phone.isRunning(OpenVPNService::class.java) && !phone.isRunning(V2rayVPNService::class.java) &&
                "Connected" in texts() && "Disconnect" in texts()
        }
    }

    @Test
    fun theRateSheetShowsOnHomeFromTheSecondStartOfTheApp() {
        launch()
        awaitHome()
        // The first start shows no rate sheet.
        assertFalse("Do you like the app?" in texts())
        // A second launch in the same test counts as the app's second start; the sheet may take up
        // to 30 seconds.
        launch()
        await("rate sheet", seconds = 30) { "Do you like the app?" in texts() }
    }

    @Test
    fun homeShowsTheAccountSignedInAsAFreePlan() {
        open(NavigationRoutes.splashScreenRoute(false))
        awaitHome()
        val entry = navController.currentBackStackEntry!!
        // The HomeViewModel is taken from the current back stack entry's own store; single() fails
        // when there are none or several.
        val home = entry.viewModelStore.keys().mapNotNull { entry.viewModelStore[it] as? HomeViewModel }.single()
        // An account the backend holds; its password is what the backend mailed.
        (URL(backend.url + "register").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            doOutput = true
            outputStream.use { it.write("""{"email":"user@example.com","locale":"en"}""".toByteArray()) }
            inputStream.close()
        }
        resolve<SignInViewModel>().apply {
            handleEvent(SignInEvent.EmailChanged("user@example.com"))
            // The password is the one the backend put in its mailbox for this e-mail; getValue
            // throws when nothing was mailed.
            handleEvent(SignInEvent.PasswordChanged(backend.mailbox.getValue("user@example.com")))
            handleEvent(SignInEvent.SignIn(app))
        }
        // The wait is on home's view model, so the account has to reach home after the sign-in,
        // not just be stored.
        await("account on home", seconds = 15) { home.viewState.value.data.run { isLoggedIn && email == "user@example.com" } }
        assertFalse(home.viewState.value.data.isPremium)
        // A free plan shows the "Remove ads" entry.
        assertTrue("Remove ads" in texts())
    }
}

package app.host

import app.navigation.AuthSuccessDestination
import app.navigation.NavigationRoutes
import connectionconfig.ConnectionConfig
import connectionconfig.ConnectionConfigRepository
import host.LocalHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import testing.AppTest

/** Every route of the host's navigation graph opens its screen in the running app. */
class RoutesTest : AppTest() {
    @Test
    fun everyRouteOpensItsScreen() = runBlocking {
        val repository = GlobalContext.get().get<ConnectionConfigRepository>()
        repository.save(ConnectionConfig(id = null, name = "work", content = "client\nremote 1.2.3.4 1194\n"))
        val id = repository.all().first().single().id.toString()
        val routes = listOf(
            NavigationRoutes.splashScreenRoute(false), "servers_screen_route", "home_screen_route/x",
            NavigationRoutes.signInScreenRoute(AuthSuccessDestination.Home), "policy_screen_route", "rate_screen_route",
            "connect_permission_screen_route", "sign_up_screen_route/${AuthSuccessDestination.Back}",
            "reset_password_screen_route", "app_exceptions", "all_app_exceptions",
            NavigationRoutes.importConfigScreenRoute(id, "home.ovpn"), NavigationRoutes.renameConfigScreenRoute(id),
            "menu_screen_route", "faq_screen_route", "tech_screen_route", "settings_screen_route",
            "subscription_screen_route", "about_screen_route", NavigationRoutes.webViewRoute(backend.url),
            "debug_panel_screen_route",
        )
        // The splash screen leads on to home.
        val activity = open(routes.first())
        repeat(20) { if ("Connect" !in screenTexts(activity)) LocalHost.settle(1) }
        var previous = screenTexts(activity).also { assertTrue("Connect" in it) }
        val failed = routes.drop(1).mapNotNull { route ->
            runCatching { navController.navigate(route); LocalHost.settle(1); screenTexts(activity) }.fold(
                { texts -> if (texts.isEmpty() || texts == previous) "$route: $texts" else null.also { previous = texts } },
                { "$route: $it" },
            )
        }
        assertEquals(emptyList<String>(), failed)
    }
}

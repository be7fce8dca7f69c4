package app.home

import com.brivofen.viewmodel.NavigationCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import testing.await
import testing.collected
import java.net.URLDecoder

class SubscriptionViewModelTest : AppTest() {
    @Test
    fun offersAreListedAndAPurchaseOpensTheOrderPage() {
        val vm = resolve<SubscriptionViewModel>()
        val navigation = vm.navigationEvents.collected()
        await("offers") { vm.uiState.value.user.offers.any { it != null } }
        // Year (35), six months (3), one month (1), week: the backend sells no week.
        assertEquals(listOf("35", "3", "1", null), vm.uiState.value.user.offers.map { it?.entryId })

        vm.handleEvent(PurchaseEvent.PurchaseButtonClick("35", "en"))
        await("web view opened") { navigation.isNotEmpty() }
        val route = (navigation.single() as NavigationCommand.Navigate).route
        assertTrue(route, route.startsWith("web_view_route/"))
        assertTrue(route, URLDecoder.decode(route, "UTF-8").contains("/order"))
    }
}

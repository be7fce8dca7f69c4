/*
 * Drives ContactViewModel through its form events and Submit, then checks the state the screen
 * reads and what the backend kept under "tickets". form() resolves a view model from the app graph
 * and types name, e-mail and message in that order. error() turns the current state into the
 * string resource the snack would show. The submit result arrives later, so each case waits with
 * await on a state flag before it asserts.
 */
package app.contact

import com.vpnplanet.free.uikit.R
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import testing.await
import viewstate.AboutStateHolder
import viewstate.ResourceException
import java.util.TimeZone

class ContactViewModelTest : AppTest() {
    private fun form(name: String, email: String, message: String) = resolve<ContactViewModel>().apply {
        handleEvent(Popup.NameChanged(name))
        handleEvent(Popup.EmailChanged(email))
        handleEvent(Popup.MessageChanged(message))
    }

    private fun ContactViewModel.error() = ((uiState.value as? AboutStateHolder.Error)?.throwable as? ResourceException)?.resId

    @Test
    fun aSupportTicketReachesTheBackendWhateverTheTimeZone() {
        val zone = TimeZone.getDefault()
        // TimeZone.setDefault changes the whole JVM, so the old zone is saved first and put back
        // in finally; otherwise every later test would run in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"))
        try {
            val vm = form("Ann", " ann@example.org ", "The app does not connect.")
            vm.handleEvent(Popup.Submit)
            await("success sheet") { vm.uiState.value.user.successSendSheetVisibility }
            // single() fails on zero or on two or more records, so one Submit must store exactly
            // one ticket.
            val ticket = backend.records["tickets"]!!.single().jsonObject
            assertEquals("ann@example.org", ticket["email"]!!.jsonPrimitive.content)
            assertEquals("The app does not connect.", ticket["description"]!!.jsonPrimitive.content)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun emptyOrInvalidFieldsAreHighlightedAndNoTicketIsKept() {
        // An empty e-mail is stopped before the backend.
        val noEmail = form("Ann", "", "Hello")
        noEmail.handleEvent(Popup.Submit)
        await("e-mail highlighted") { noEmail.uiState.value.user.highlightInputFieldEmail }
        assertEquals(R.string.a3, noEmail.error())

        // A message over 1000 characters once trimmed.
        val long = form("Ann", "ann@example.org", "x".repeat(1001))
        long.handleEvent(Popup.Submit)
        await("message highlighted") { long.uiState.value.user.highlightInputFieldMessage }
        assertEquals(R.string.M0, long.error())

        // An empty name passes the form; the backend refuses it as invalid data.
        val noName = form("", "ann@example.org", "Hello")
        noName.handleEvent(Popup.Submit)
        // The refusal comes back from the backend and sets no flag of its own, so the wait is on
        // any error appearing.
        await("refused") { noName.error() != null }
        assertEquals(R.string.a3, noName.error())
        assertTrue(noName.uiState.value.user.highlightInputFieldEmail)
        assertFalse(noName.uiState.value.user.successSendSheetVisibility)
        // No "tickets" key exists at all, so none of the three submits in this test stored a
        // ticket.
        assertNull(backend.records["tickets"])
    }
}

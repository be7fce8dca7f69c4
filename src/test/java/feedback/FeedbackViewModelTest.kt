/*
 * Drives the feedback form and the rate-dialog logic, and checks what reaches the local backend's
 * feedbacks and votes records. Sending the form needs a known country. Before fetchGeolocation the
 * view model enters an error state and nothing is posted; after it, the form is sent and the
 * thanks sheet shows. The dialog test reads showPopup after each saveReason and after
 * recordPopupShown.
 */
package feedback

import app.feedbackapi.FeedbackView
import com.vpnplanet.free.uikit.R
import geolocation.GeolocationFeature
import viewstate.AboutStateHolder
import viewstate.ResourceException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import testing.await

class FeedbackViewModelTest : AppTest() {
    @Test
    fun theRateFormSendsTheTickedReasonsAndTheCommentOnceTheCountryIsKnown() {
        val vm = resolve<FeedbackViewModel>()
        await("questions") { vm.uiState.value.user.questions.isNotEmpty() }
        val question = vm.uiState.value.user.questions.first()
        vm.handleEvent(AppUpdate2.RatingChanged(question.id, question.answers.first().id))
        // The trailing space is trimmed before sending, as the detail check below shows.
        vm.handleEvent(AppUpdate2.CommentChanged("Too slow "))

        // No geolocation yet: nothing is sent and the screen says why.
        vm.handleEvent(AppUpdate2.Send)
        await("no country") { vm.uiState.value is AboutStateHolder.Error }
        // The error is identified by the resource id of its ResourceException, not by a message
        // text.
        assertEquals(R.string.B0, ((vm.uiState.value as AboutStateHolder.Error).throwable as ResourceException).resId)
        // Nothing may have been posted while the country was unknown.
        assertNull(backend.records["feedbacks"])

        runBlocking(Dispatchers.IO) { resolve<GeolocationFeature>().fetchGeolocation() }
        vm.handleEvent(AppUpdate2.Send)
        await("thanks sheet") { vm.uiState.value.user.successFeedbackSheetVisibility }
        val sent = backend.records["feedbacks"]!!.single().jsonObject
        assertEquals("Too slow", sent["detail"]!!.jsonPrimitive.content)
        assertEquals(1, sent["reasons"]!!.jsonArray.size)
    }

    @Test
    fun votesReachTheBackend() = runBlocking(Dispatchers.IO) {
        val feedback = resolve<FeedbackView>()
        feedback.submitReason()
        feedback.submitFeedback()
        // Records keep call order, so submitReason posts type 2 and submitFeedback posts type 1.
        assertEquals(listOf("2", "1"), backend.records["votes"]!!.map { it.jsonObject["type"]!!.jsonPrimitive.content })
    }

    @Test
    fun theRateDialogIsAskedFromTheSessionLimitUntilAnAnswerOrDismissal() = runBlocking(Dispatchers.IO) {
        val feedback = resolve<FeedbackView>()
        feedback.saveReason(1)
        assertFalse("one session, limit 2", feedback.showPopup(false))
        feedback.saveReason(2)
        assertTrue("limit reached, never asked", feedback.showPopup(false))
        feedback.recordPopupShown()
        assertFalse("dismissed just now", feedback.showPopup(false))
    }
}

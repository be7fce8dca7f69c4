/*
 * Launches the app without passing the pop-up, waits for the backend's Welcome pop-up on the
 * splash, and checks that home is not shown while it is up. Its button opens backend.url in an
 * ACTION_VIEW intent and leads home. A second launch reaches home with no pop-up.
 */
package app.splash

import android.content.Intent
import host.LocalHost
import host.passPopup
import host.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import testing.await

class SplashPopupTest : AppTest() {
    @Test
    fun aFreshStartShowsTheBackendsPopUpWhoseButtonOpensItsLinkThenHomeAndNoLaterStartShowsIt() {
        launch(seconds = 0, popup = false)
        await("pop-up", seconds = 15) { "Welcome" in shownTexts() }
        LocalHost.settle(3) // the user reads it; the splash waits for its button
        val shown = shownTexts()
        assertTrue("Welcome" in shown && "Connect to any server in one tap." in shown)
        // Home's Connect text must be absent, so the splash is still held by the pop-up after
        // three settle rounds.
        assertFalse("Connect" in shown)
        assertTrue(passPopup(launched.last()))
        val link = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(backend.url, link.dataString)
        await("home", seconds = 30) { "Connect" in shownTexts() }
        val next = launch()
        await("home again", seconds = 30) { "Connect" in screenTexts(next) }
        assertFalse("Welcome" in shownTexts())
    }
}

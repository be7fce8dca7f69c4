/*
 * Walks the consent screen through Robolectric launches. Agreeing leads home and is remembered for
 * the next launch in the same test. The policy link opens a WebView page, back returns to consent,
 * and the close button finishes the activity. Screens are read through screenTexts and driven by
 * host helpers that tap elements by their ids.
 */
package app.privacy

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import host.agreeToConsent
import host.passPopup
import host.tap
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import testing.await

/** The privacy consent a fresh start asks for before home. */
class PolicyScreenTest : AppTest() {
    @Test
    fun aFreshStartAsksForConsentAgreeLeadsHomeAndTheNextStartGoesStraightHome() {
        val first = launch(seconds = 3, agree = false)
        assertTrue("Agree and continue" in screenTexts(first))
        assertTrue(agreeToConsent())
        assertTrue(passPopup(launched.last())) // the backend's start pop-up, due at the first start
        await("home", seconds = 30) { "Connect" in screenTexts(first) }
        // The second launch sees the consent stored by the first one, so it must reach home
        // without showing the consent screen.
        val next = launch(seconds = 3, agree = false)
        await("home again", seconds = 30) { "Connect" in screenTexts(next) }
        assertFalse("Agree and continue" in screenTexts(next))
    }

    /**
     * Collects every WebView in the view tree, depth-first, because the policy page's WebView can
     * sit at any depth under the decor view.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun thePolicyLinkOpensThePolicyPageAndCloseLeavesTheApp() {
        val activity = launch(seconds = 3, agree = false)
        assertTrue(tap("id_consent_part_4"))
        await("policy page", seconds = 15) {
            // orEmpty keeps a WebView that has loaded no URL from breaking the check.
            webViews(activity.window.decorView).any { shadowOf(it).lastLoadedUrl.orEmpty().contains("policy/") }
        }
        activity.onBackPressedDispatcher.onBackPressed()
        await("consent") { "Agree and continue" in screenTexts(activity) }
        assertTrue(tap("id_consent_close_button"))
        await("closed") { activity.isFinishing }
    }
}

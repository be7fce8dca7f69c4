/*
 * Runs the real app under Robolectric and checks ad behaviour in two ways: by counting entries in
 * the per-tag log text kept by SettingsCache, and by reading the counters the router writes to
 * preferences. Tests launch the app and resolve the router or view models from the graph. They run
 * suspending calls through await and poll with waitFor; each step idles the main looper and also
 * sleeps, so background threads move on. Between calls, the tests rewrite preferences to put the
 * router on either side of its cooldown and its daily limit.
 */
package ads

import ads.core.RewardedInterstitialController
import account.Account
import app.account.data2.AccountStorage
import app.ads.ConsentManager
import app.servers.ui.ServersEvent
import app.servers.ui.ServersViewModel
import cache.SettingsCache
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import storage.PreferencesStorage
import testing.AppTest
import java.time.LocalDate

class AdsTest : AppTest() {
    private val prefs get() = PreferencesStorage(app)

    private fun log(tag: String) = SettingsCache.getValues()[tag].orEmpty()

    /**
     * Splits the tag's log on "┌" so that each chunk is one entry, then counts the chunks that
     * contain "tag: title". For example, "┌OpenApp: Shown…┌OpenApp: Loaded" gives the chunks "",
     * "OpenApp: Shown…" and "OpenApp: Loaded", so the count of Shown is 1.
     */
    private fun count(tag: String, title: String) = log(tag).split("┌").count { "$tag: $title" in it }

    /** Runs [block] as the app's coroutines run (main looper, backend threads) until it ends. */
    private fun <T> await(block: suspend () -> T): T {
        // The block runs on IO so it can block without stalling the looper. The result is
        // delivered back on Main, so the job completes only once the looper is idled.
        val job = CoroutineScope(Dispatchers.Main.immediate).async { withContext(Dispatchers.IO) { block() } }
        // This allows at most 100 ticks of about 100 ms each, roughly ten seconds. If the job is
        // still running after that, getCompleted throws.
        repeat(100) { if (!job.isCompleted) tick() }
        @Suppress("OPT_IN_USAGE") return job.getCompleted()
    }

    private fun tick() {
        // Advances the paused main looper's clock by 100 ms and runs any tasks that fall due. The
        // real sleep then gives IO threads time to progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // This allows up to 250 ticks, about 25 seconds, before the test fails with the given
        // description.
        repeat(250) { if (condition()) return; tick() }
        throw AssertionError("timed out: $what")
    }

    @Test
    fun splashGathersConsentStartsAdsAndShowsTheAppOpenAdOnce() {
        // The counts are compared against a baseline so that entries already in the log before
        // this launch are not counted.
        val shownBefore = count("OpenApp", "Shown")
        launch(1)
        waitFor("the app-open ad") { count("OpenApp", "Shown") > shownBefore }

        assertTrue(resolve<ConsentManager>().canRequestAds())
        assertTrue("Init Complete" in log("Initialization"))
        assertEquals(shownBefore + 1, count("OpenApp", "Shown"))
        assertEquals(1, prefs.getInt("AdsRouter.KEY_OPEN_APP_COUNT"))

        // Within the cooldown after it no second app-open ad is shown.
        await { resolve<AdsRouter>().loadOpenAppAd(2000) }
        assertEquals(shownBefore + 1, count("OpenApp", "Shown"))
    }

    @Test
    fun appOpenAdKeepsToItsDailyLimitPastTheCooldown() {
        launch(1)
        val router = resolve<AdsRouter>()
        val shown = count("OpenApp", "Shown")
        // A last show two hours ago (2 × 3,600,000 ms) puts the router past its cooldown. Today's
        // date with a count of 1 means today's quota is used, so only the daily limit can block
        // the next show.
        prefs.setLong(System.currentTimeMillis() - 2 * 3600_000, "AdsRouter.KEY_OPEN_APP_SHOWN_AT")
        prefs.set(LocalDate.now().toString(), "AdsRouter.KEY_OPEN_APP_DAY")
        prefs.setInt(1, "AdsRouter.KEY_OPEN_APP_COUNT")

        await { router.loadOpenAppAd(2000) }
        assertEquals("one a day by default", shown, count("OpenApp", "Shown"))

        // Moving the stored day back to yesterday starts a new day. The show goes through, and the
        // count restarts at 1 instead of rising to 2.
        prefs.set(LocalDate.now().minusDays(1).toString(), "AdsRouter.KEY_OPEN_APP_DAY")
        await { router.loadOpenAppAd(2000) }
        assertEquals(shown + 1, count("OpenApp", "Shown"))
        assertEquals(1, prefs.getInt("AdsRouter.KEY_OPEN_APP_COUNT"))
    }

    @Test
    fun homeBannerLoadsIntoTheHomeScreen() {
        // The banner controller is one per process: a banner of an app started earlier in this JVM is reused.
        fun placed() = count("Banner", "Load Success") + count("Banner", "Reuse Cached")
        val placedBefore = placed()
        launch(1)
        // Home comes after the splash's steps and its app-open ad, whose load may take its whole timeout.
        waitFor("the home banner") { placed() > placedBefore }
    }

    @Test
    fun interstitialIsShownUntilClosedThenWaitsOutItsCooldown() {
        launch(1)
        val router = resolve<AdsRouter>()
        val dismissed = count("Interstitial", "Dismissed")
        assertTrue(await { router.showInterstitial("connect", "Netherlands") })
        assertEquals(dismissed + 1, count("Interstitial", "Dismissed"))
        assertFalse(await { router.showInterstitial("connect", "Netherlands") })
        assertEquals(dismissed + 1, count("Interstitial", "Dismissed"))
    }

    @Test
    fun aPremiumAccountIsShownNoAds() {
        launch(1)
        val router = resolve<AdsRouter>()
        // This is thirty days in milliseconds: 30 × 24 × 3,600,000 = 2,592,000,000. The value is
        // above Int's maximum, hence the Long literal.
        val month = 30L * 24 * 3600_000
        await { resolve<AccountStorage>().saveAccount(Account(1, 1, "paid@example.com", 30, "premium", System.currentTimeMillis() + month, null, null)) }
        // Zeroing the last show time and the count clears both the cooldown and the quota, so only
        // the premium account can be what suppresses the app-open ad.
        prefs.setLong(0, "AdsRouter.KEY_OPEN_APP_SHOWN_AT")
        prefs.setInt(0, "AdsRouter.KEY_OPEN_APP_COUNT")
        val (openApp, interstitial) = count("OpenApp", "Shown") to count("Interstitial", "Dismissed")

        assertFalse(await { router.adsEnabled() })
        assertFalse(await { router.showInterstitial("connect", "Netherlands") })
        await { router.loadOpenAppAd(2000) }
        assertEquals(openApp to interstitial, count("OpenApp", "Shown") to count("Interstitial", "Dismissed"))
    }

    @Test
    fun serversScreenPreloadsTheRewardedAdAndOffersNoExtraTimeWhileDisconnected() {
        launch(1)
        val servers = resolve<ServersViewModel>()
        waitFor("rewarded ad preloaded") { resolve<RewardedInterstitialController>().isReady() }

        // Not connected: continuing for free offers no extra-time sheet.
        servers.handleEvent(ServersEvent.OnPremiumBenefitsFreeClick)
        // Five ticks, about half a second, let the event's coroutine settle before the sheet flag
        // is read.
        repeat(5) { tick() }
        assertFalse(servers.uiState.value.data.welvaLinVisibility)
    }
}

package ads

import ads.core.AdController
import ads.core.LoadResult
import android.view.ViewGroup
import app.webdata.AccountFeature
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import repository.ConfigRepository
import storage.PreferencesStorage
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

/**
 * The full-screen ads on the chosen network's controller: consent and the SDK's start (with
 * AppMetrica), the app-open ad at launch and the interstitial on connect. Premium accounts see
 * none; each format waits out its cooldown after it was shown, and the app-open ad keeps to its
 * daily limit.
 */
class AdsRouter(
    private val adController: AdController,
    private val accountFeature: AccountFeature,
    private val config: ConfigRepository,
    private val preferences: PreferencesStorage,
    private val ipAddress: suspend () -> String,
    private val appMetricaKey: () -> String,
    private val interstitialKey: () -> String,
    private val bannerKey: () -> String,
    private val openAppKey: () -> String,
) {
    private val started = AtomicBoolean(false)

    /** Consent first, then the network's SDK; once per process. */
    suspend fun initAds() {
        if (!started.compareAndSet(false, true)) return
        adController.initializeSdk(ipAddress())
        adController.initAppMetrica(appMetricaKey())
    }

    suspend fun loadOpenAppAd(timeoutMillis: Long) {
        if (hasPremium()) return
        initAds()
        val today = LocalDate.now().toString()
        val shownToday = if (preferences.getString(KEY_OPEN_APP_DAY) == today) preferences.getInt(KEY_OPEN_APP_COUNT) else 0
        if (inCooldown(KEY_OPEN_APP_AT, config.adsCdAfterOpenAppSec()) || shownToday >= config.openAppDailyLimit()) return
        val key = openAppKey()
        val loaded = withTimeoutOrNull(timeoutMillis) {
            suspendCancellableCoroutine { cont ->
                adController.loadOpenAppAd(key) { success -> if (cont.isActive) cont.resume(success) }
            }
        } ?: false
        if (loaded && adController.isOpenAppAdAvailable() && adController.showOpenAppAd(key) == true) {
            preferences.setLong(System.currentTimeMillis(), KEY_OPEN_APP_AT)
            preferences.set(today, KEY_OPEN_APP_DAY)
            preferences.setInt(shownToday + 1, KEY_OPEN_APP_COUNT)
        }
    }

    /** Loads and shows the interstitial; returns once it is closed (true) or when none is shown. */
    suspend fun showInterstitial(placement: String, freeServerName: String): Boolean {
        if (hasPremium() || inCooldown(KEY_INTERSTITIAL_AT, config.adsCdAfterInterstitialSec())) return false
        initAds()
        val key = interstitialKey()
        val shown = adController.loadInterstitial(key) && adController.showInterstitial(key, placement, freeServerName) == true
        if (shown) preferences.setLong(System.currentTimeMillis(), KEY_INTERSTITIAL_AT)
        return shown
    }

    /** False for premium accounts: they see no banner. */
    suspend fun adsEnabled() = !hasPremium()

    suspend fun renderBanner(container: ViewGroup, width: Int, height: Int) {
        initAds()
        adController.renderBanner(container, width, height, bannerKey())
    }

    /** The outcome of the banner's load within the wait: its first result other than a failed load (its state starts as one), else a failed load. */
    suspend fun bannerResult(): LoadResult = withTimeoutOrNull(BANNER_WAIT_MS) {
        adController.getEvents().filterNotNull().first { it != LoadResult.LoadedFailed }
    } ?: LoadResult.LoadedFailed

    fun destroy() {
        adController.destroy()
    }

    private suspend fun hasPremium() = accountFeature.getAccount().firstOrNull()?.hasActivePremium() == true

    private fun inCooldown(key: String, seconds: Long) =
        System.currentTimeMillis() - preferences.getLong(key) < seconds * 1000

    private companion object {
        const val BANNER_WAIT_MS = 10_000L
        const val KEY_OPEN_APP_AT = "AdsRouter.KEY_OPEN_APP_SHOWN_AT"
        const val KEY_OPEN_APP_DAY = "AdsRouter.KEY_OPEN_APP_DAY"
        const val KEY_OPEN_APP_COUNT = "AdsRouter.KEY_OPEN_APP_COUNT"
        const val KEY_INTERSTITIAL_AT = "AdsRouter.KEY_INTERSTITIAL_SHOWN_AT"
    }
}

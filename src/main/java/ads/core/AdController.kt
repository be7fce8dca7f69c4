package ads.core

import android.view.ViewGroup
import kotlinx.coroutines.flow.Flow

/**
 * Operations keyed by ad unit id, one implementation per ad network.
 */
interface AdController {
    fun isRewardedLoaded(): Boolean

    fun initAppMetrica(apiKey: String)

    fun getEvents(): Flow<LoadResult?>

    fun destroy()

    /**
     * Loads the app-open ad of this ad unit; onResult gets whether one is ready.
     */
    fun loadOpenAppAd(adUnitId: String, onResult: (Boolean) -> Unit)

    suspend fun renderBanner(container: ViewGroup, width: Int, height: Int, adUnitId: String)

    suspend fun showRewarded(adUnitId: String, placement: String): Boolean

    fun isInterstitialLoaded(adUnitId: String): Boolean

    /** Loads the interstitial that showInterstitial shows; true when one is ready. */
    suspend fun loadInterstitial(key: String): Boolean

    suspend fun showOpenAppAd(adUnitId: String): Any

    suspend fun loadRewarded(adUnitId: String): Boolean

    suspend fun initializeSdk(ipAddress: String): Any

    suspend fun showInterstitial(adUnitId: String, placement: String, freeServerName: String): Any

    suspend fun isOpenAppAdAvailable(): Boolean
}

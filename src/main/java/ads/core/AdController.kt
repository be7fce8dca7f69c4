package ads.core

import android.view.ViewGroup
import kotlinx.coroutines.flow.Flow

/**
 * Operations keyed by ad unit id, one implementation per ad network.
 */
interface AdController {
    fun isAvailable(): Boolean

    fun clearAd(adUnitId: String)

    fun getEvents(): Flow<LoadResult?>

    fun destroy()

    /**
     * The handler is bound to an ad unit id, the same key clearAd takes.
     */
    fun setListener(adUnitId: String, handler: (Boolean) -> Unit)

    suspend fun renderBanner(container: ViewGroup, width: Int, height: Int, adUnitId: String)

    suspend fun loadAdWithData(adUnitId: String, data: String): Boolean

    fun isLoaded(vendor: String): Boolean

    /** Loads the interstitial that showAd shows; true when one is ready. */
    suspend fun loadInterstitial(key: String): Boolean

    suspend fun fetchAd(placement: String): Any

    suspend fun requestAd(placement: String): Boolean

    suspend fun loadAdForKey(vendor: String): Any

    suspend fun showAd(vendor: String, placement: String, request: String): Any

    suspend fun initialize(): Boolean
}

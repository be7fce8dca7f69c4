/*
 * Declares the ad operations a caller drives: loading by type, key or placement, showing,
 * scheduling after a delay, banner load, show and hide, pause, resume and refresh. observeAdState
 * streams LoadResult values, while isAdReady answers synchronously.
 */
package app.ads4

import ads.core.LoadResult
import advertisement.Advertisement
import android.view.ViewGroup
import kotlinx.coroutines.flow.Flow
import placement.AdPlacement

/**
 * The ads AdvertisementFacade forwards to: loading, showing and scheduling them, and the banner.
 */
interface AdvertisementRepository {
    suspend fun updateAd(show: Boolean, type: Advertisement, timestamp: Long)

    suspend fun loadAdForPlacement(type: Advertisement)

    suspend fun fetchAd(key: String)

    suspend fun scheduleAd(delayMillis: Long)

    suspend fun requestAd(placement: AdPlacement, primaryKey: String, secondaryKey: String)

    suspend fun showAd(key: String)

    fun hideBanner(type: Advertisement)

    fun observeAdState(): Flow<LoadResult>

    fun isAdReady(): Boolean

    suspend fun loadBanner()

    suspend fun showBanner(view: ViewGroup, width: Int, height: Int)

    fun pauseAds()

    fun resumeAds()

    suspend fun refreshAds()

    suspend fun loadAds()

    suspend fun preloadAds()
}

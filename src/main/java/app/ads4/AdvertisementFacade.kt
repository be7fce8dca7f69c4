/*
 * Wraps an AdvertisementRepository and hands each ad call (loading, scheduling, requesting,
 * showing, hiding and pausing ads and banners, and observing ad state) straight to it with the
 * same arguments. It holds no state of its own, so any call-order rules come from the repository.
 */
package app.ads4

import advertisement.Advertisement
import android.view.ViewGroup
import placement.AdPlacement

class AdvertisementFacade(
    private val repository: AdvertisementRepository,
) {
    suspend fun updateAd(
        show: Boolean,
        type: Advertisement,
        timestamp: Long,
    ) = repository.updateAd(show, type, timestamp)

    /**
     * Block-bodied methods such as this one return Unit and drop whatever the repository call
     * yields, while expression-bodied ones pass the repository result back unchanged.
     */
    suspend fun loadAdForPlacement(type: Advertisement) {
        repository.loadAdForPlacement(type)
    }

    suspend fun fetchAd(key: String) = repository.fetchAd(key)

    suspend fun scheduleAd(delayMillis: Long) = repository.scheduleAd(delayMillis)

    suspend fun requestAd(
        placement: AdPlacement,
        primaryKey: String,
        secondaryKey: String,
    ) = repository.requestAd(placement, primaryKey, secondaryKey)

    suspend fun showAd(key: String) = repository.showAd(key)

    fun hideBanner(type: Advertisement) {
        repository.hideBanner(type)
    }

    fun observeAdState() = repository.observeAdState()

    fun isAdReady(): Boolean = repository.isAdReady()

    suspend fun loadBanner() {
        repository.loadBanner()
    }

    suspend fun showBanner(
        view: ViewGroup,
        width: Int,
        height: Int,
    ) {
        repository.showBanner(view, width, height)
    }

    fun pauseAds() {
        repository.pauseAds()
    }

    fun resumeAds() {
        repository.resumeAds()
    }

    suspend fun refreshAds() = repository.refreshAds()

    suspend fun loadAds() = repository.loadAds()

    suspend fun preloadAds() {
        repository.preloadAds()
    }
}

package app.event

import model2.Geolocation

/**
 * Reference to [HomeViewModel.provideGeoInfo], adapted to a suspending function type.
 */
internal class GeoInfoProviderRef(
    private val receiver: HomeViewModel
) : suspend (Geolocation?) -> Unit {

    fun delegateGeoInfo(geolocation: Geolocation?) {
        receiver.provideGeoInfo(geolocation)
    }

    /**
     * provideGeoInfo is called as a plain function, so invoke never suspends; null passes through.
     */
    override suspend operator fun invoke(p1: Geolocation?) {
        delegateGeoInfo(p1)
    }
}

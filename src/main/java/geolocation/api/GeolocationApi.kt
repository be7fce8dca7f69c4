package geolocation.api

import app.network.GeolocationService
import network.client.entity.GeolocationResponse

class GeolocationApi(private val service: GeolocationService) {
    suspend fun observeLocation(): GeolocationResponse = service.fetchGeolocation()
}

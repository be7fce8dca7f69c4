/*
 * Thin wrapper that hands the geolocation call to the service, with no catch.
 */
package geolocation.api

import app.network.GeolocationService
import network.client.entity.GeolocationResponse

class GeolocationApi(private val service: GeolocationService) {
    suspend fun fetchLocation(): GeolocationResponse = service.fetchGeolocation()
}

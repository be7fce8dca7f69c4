package app.network

import com.brivofen.globalconfig.utils.Encryptor

/**
 * Path of the geolocation call on the gapi host; the route comes from the native config library.
 */
object GeolocationEndpoint {
    fun url(): String = Encryptor.fetchIpRoute()
}

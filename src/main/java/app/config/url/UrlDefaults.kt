package app.config.url

import com.brivofen.globalconfig.utils.Encryptor

/**
 * The built-in geolocation (gapi) host, from the native config library.
 */
object UrlDefaults {
    fun gapiUrl(): String = Encryptor.fetchGapiUrl()

    fun getDefaultGapiUrl(): String = gapiUrl()
}

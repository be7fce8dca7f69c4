package app.network.api

import com.brivofen.globalconfig.utils.Encryptor

/**
 * Paths of the backend calls that are not made against a fixed route in their caller. The update
 * check routes come from the native config library.
 */
object ApiEndpoints {
    /** Update check, production. */
    fun prodUrl(): String = Encryptor.fetchCheckUpdateRoute()

    /** Update check, pre-production and custom environments. */
    fun preProdUrl(): String = Encryptor.fetchCheckUpdateRoute()

    /** Update check of debug builds (the TV response shape). */
    fun devUrl(): String = Encryptor.fetchCheckUpdateRouteDev()

    /** Popups on the CDN host. */
    fun popupsUrl(): String = "popups"

    /** Popups on the CDN host, debug builds. */
    fun popupsDebugUrl(): String = "popups/debug"

    /** The config-pool text on the S3 host. */
    fun remoteTextPath(): String = "configs.json"
}

package app.config.url

import com.brivofen.globalconfig.utils.Encryptor

/**
 * The built-in CDN hosts, from the native config library: the main one and the one used once the
 * config has switched to backup hosts (RemoteConfig.refresh).
 */
object CdnUrls {
    fun primaryUrl(): String = Encryptor.fetchCdnUrl()

    fun backupUrl(): String = Encryptor.fetchCdnUrlRu()
}

package app.config.url

import app.config2.TimeZoneRepository
import app.environment.EnvironmentProvider
import com.brivofen.globalconfig.build.AppEnvironment
import com.brivofen.globalconfig.url.BaseUrls
import com.brivofen.globalconfig.utils.Encryptor
import geo.CountryTimeZones
import storage.PreferencesStorage

/**
 * VPN API URL provider.
 *
 * PROD priority:
 *   • Gulf → [BaseUrls.baseUrl] for OM; [Encryptor.fetchApiUrlAr] for the other Gulf countries
 *   • [useBackupUrl]=true → [BaseUrls.baseUrl]
 *   • otherwise → [Encryptor.fetchApiUrl]
 * CUSTOM → stored in [preferencesStorage] (key: KEY_URL), fallback to [Encryptor.fetchApiUrl].
 * PRE_PROD → dev host.
 */
class UrlProvider(
    private val preferencesStorage: PreferencesStorage,
    private val environmentProvider: EnvironmentProvider,
    private val geoProvider: TimeZoneRepository,
) {
    companion object {
        private const val KEY_URL = "UrlProvider.KEY_URL"
        private const val DEV2_URL = "https://dev2-api.service.example/"
    }

    /**
     * Whether the backup host is used. Only consulted in PROD outside the Gulf.
     */
    var useBackupUrl: Boolean = false

    /**
     * The time zone is read on every call, so successive calls can return different hosts.
     */
    private fun resolveProdUrl(): String {
        val geo = geoProvider.getTimeZone()
        return when {
            // OM must be checked before the general Gulf branch, which would otherwise match OM as
            // well.
            geo != null && geo.isGulf && geo == CountryTimeZones.OM -> BaseUrls.getBaseUrl()

            // Gulf branches come before useBackupUrl, so the backup flag has no effect there. A
            // null time zone falls through to the flag or the default.
            geo != null && geo.isGulf -> Encryptor.fetchApiUrlAr()
            useBackupUrl -> BaseUrls.getBaseUrl()

            else -> Encryptor.fetchApiUrl()
        }
    }

    /**
     * Returns the VPN API base URL for the current environment.
     */
    fun getBaseUrl(): String {
        return when (environmentProvider.getEnvironment()) {
            AppEnvironment.PRE_PROD -> DEV2_URL

            AppEnvironment.PROD -> resolveProdUrl()

            // The CUSTOM fallback ignores both the time zone and useBackupUrl.
            AppEnvironment.CUSTOM -> preferencesStorage.getString(KEY_URL, Encryptor.fetchApiUrl())
        }
    }

    /** See [CdnUrlProvider.getProdUrl]. */
    fun getProdUrl(): String = resolveProdUrl()
}

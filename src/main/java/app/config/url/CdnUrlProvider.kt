package app.config.url

import app.environment.EnvironmentProvider
import com.brivofen.globalconfig.build.AppEnvironment
import storage.PreferencesStorage

/**
 * CDN base URL provider.
 *
 * Priority:
 *   • PRE_PROD            → test CDN
 *   • PROD + backup flag  → [CdnUrls.backupUrl]
 *   • PROD                → [CdnUrls.primaryUrl]
 *   • CUSTOM (QA override) → stored in [preferencesStorage] (key: KEY_URL), fallback to [CdnUrls.primaryUrl]
 */
class CdnUrlProvider(
    private val preferencesStorage: PreferencesStorage,
    private val environmentProvider: EnvironmentProvider,
) {
    companion object {
        private const val KEY_URL = "CdnUrlProvider.KEY_URL"
        private const val TEST_CDN_URL = "https://cdn-test.service.example/"
    }

    /**
     * Whether the backup CDN host is used. Only consulted in PROD.
     */
    var useBackupUrl: Boolean = false

    /**
     * Reads useBackupUrl on every call, so changing the flag affects the next lookup without
     * rebuilding the provider.
     */
    private fun resolveProdUrl(): String = if (useBackupUrl) {
        CdnUrls.backupUrl()
    } else {
        CdnUrls.primaryUrl()
    }

    /** Returns the base CDN URL for the current environment. */
    fun getBaseUrl(): String = when (environmentProvider.getEnvironment()) {
        // PRE_PROD ignores both useBackupUrl and any stored URL.
        AppEnvironment.PRE_PROD -> TEST_CDN_URL
        AppEnvironment.PROD -> resolveProdUrl()
        // The CUSTOM fallback is always the primary URL, even when useBackupUrl is true.
        AppEnvironment.CUSTOM -> preferencesStorage.getString(KEY_URL, CdnUrls.primaryUrl())
    }

    /** Production URL with **no** PRE_PROD or CUSTOM override. */
    fun getProdUrl(): String = resolveProdUrl()
}

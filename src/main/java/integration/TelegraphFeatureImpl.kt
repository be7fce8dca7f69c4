package integration

import app.config2.RemoteConfig
import datasource.TelegraphDataSource
import telegraph.TelegraphFeature
import telegraph.requireDomain
import telegraph2.TelegraphDomains

/**
 * The domain list is sealed with the app's creepy key; the CDN host is checked like the API host (its root
 * answers {"service":"OK"}).
 */
class TelegraphFeatureImpl(
    private val dataSource: TelegraphDataSource,
    private val remoteConfig: RemoteConfig,
) : TelegraphFeature {
    override suspend fun fetchDomains(): TelegraphDomains =
        requireNotNull(dataSource.getPage()) { "telegraph returns null" }.requireDomain(remoteConfig.creepyUrl)

    override suspend fun verifyApiDomain(domain: String?): String? = domain?.let { dataSource.verifyApiDomain(it) }

    override suspend fun verifyGapiDomain(domain: String?): String? = domain?.let { dataSource.verifyGeoDomain(it) }

    override suspend fun verifyCdnDomain(domain: String?): String? = domain?.let { dataSource.verifyApiDomain(it) }
}

package app.update

import app.config2.RemoteConfig
import app.endpoint.EndpointFetcher
import app.version.UpdateType

/**
 * Compares the version the backend publishes for this build's channel with the running version code.
 */
class AppUpdateFeatureImpl(
    private val endpointFetcher: EndpointFetcher,
    private val globalConfig: RemoteConfig,
) : AppUpdateFeature {
    override suspend fun checkUpdate(force: Boolean): Pair<UpdateType, String?> {
        val version = endpointFetcher.fetchEndpoint()
        val latest = version?.versionInt ?: return UpdateType.NONE to null
        if (latest <= globalConfig.buildParams.versionCode) return UpdateType.NONE to null
        return (if (force) UpdateType.FORCE else UpdateType.OPTIONAL) to version.url
    }
}

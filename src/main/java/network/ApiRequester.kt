/*
 * Fetches popups through the popup service, choosing the debug endpoint when the remote config's
 * build parameters mark the build as debuggable and the regular endpoint otherwise.
 */
package network

import app.config2.RemoteConfig
import app.network.PopupService
import app.network.api.ApiEndpoints

class ApiRequester(
    private val networkClient: PopupService,
    private val globalConfig: RemoteConfig
) {

    suspend fun fetchPopups() =
        if (globalConfig.buildParams.isDebuggable) {
            networkClient.fetchPopups(
                url = ApiEndpoints.popupsDebugUrl()
            )
        } else {
            networkClient.fetchPopups(
                url = ApiEndpoints.popupsUrl()
            )
        }

}

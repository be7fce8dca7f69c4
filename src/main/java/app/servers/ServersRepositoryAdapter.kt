/*
 * Implements ServerFeature by forwarding each call to ServerFlowFacade without changing arguments
 * or results. Several names do not match the facade call they reach, so check the target before
 * changing a caller.
 */
package app.servers

import app.servers3.ServerFlowFacade
import feature.ServerFeature
import kotlinx.coroutines.flow.Flow
import geo.CountryTimeZones

class ServersRepositoryAdapter(
    private val serversInteractor: ServerFlowFacade,
) : ServerFeature {
    /**
     * getServers reads observeRecent, not a full-list call.
     */
    override fun getServers(): Flow<List<CountryViewData>> = serversInteractor.observeRecent()

    override suspend fun refreshServers() = serversInteractor.refresh()

    /**
     * Recent servers come from observeFavorites.
     */
    override fun getRecentServers(): Flow<List<CountryViewData>> = serversInteractor.observeFavorites()

    override fun observeServers(
        server: CountryTimeZones,
        key: String,
        initialData: Boolean,
    ): Flow<List<ServerViewData>?> =
        serversInteractor.observeServers(server, key, initialData)

    /**
     * Favorites come from observeCountries.
     */
    override fun getFavoriteServers(): Flow<List<CountryViewData>> = serversInteractor.observeCountries()

    override suspend fun loadServerDetails(server: CountryTimeZones): List<BestViewData> = serversInteractor.getServer(server)

    /**
     * Selecting a server forwards to updateFavorite with the same id and flag.
     */
    override suspend fun selectServer(
        countryId: Int,
        isFav: Boolean,
    ) = serversInteractor.updateFavorite(countryId, isFav)

    /**
     * Returns the list from getServerById; this method passes no favorite flag.
     */
    override suspend fun toggleFavorite(id: Int): List<ServerViewData?> =
        serversInteractor.getServerById(id)

    override fun observeServerPing(
        serverId: CountryTimeZones,
        data: String,
    ): Flow<ServerViewData?> = serversInteractor.observeServerItem(serverId, data)

    override suspend fun updateServer(
        server: CountryTimeZones,
        key: String,
        isFullPing: Boolean,
        initialData: Boolean,
    ) = serversInteractor.updateServer(server, key, isFullPing, initialData)
}

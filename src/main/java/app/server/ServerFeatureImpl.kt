/*
 * Keeps the server list, the node list and the selected server in Room and refreshes them from the
 * backend. Reads are flows mapped from the DAOs. loadServers branches on the build flavor: for
 * NODE it seeds the node table only when empty; otherwise it replaces the whole server table and
 * re-checks the selection. selectServer and setFavorite both write the single selected_server row,
 * which holds its own copy of the server.
 */
package app.server

import android.app.Application
import app.config2.RemoteConfig
import app.mapper.toDetailFromLocal
import app.mapper.toLocalPlans
import app.mapper.toPlanFromRemote
import app.mapper.toPlansFromLocal
import app.mapper.toPlansFromRaw
import app.mapper.toPlansFromRemote
import app.model.server.ServerEntity
import app.model.server.ServerListDao
import app.network.request.ServerListLoader
import app.push.SelectedServerDao
import com.brivofen.globalconfig.build.FlavorBuildType
import geo.CountryTimeZones
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import servernode.ServerNodeDao

/**
 * ServerFeature over the backend list (ServerListLoader) and the Room tables server, server_node
 * (node flavor) and selected_server.
 */
class ServerFeatureImpl(
    private val application: Application,
    private val serverListLoader: ServerListLoader,
    private val serverListDao: ServerListDao,
    private val serverNodeDao: ServerNodeDao,
    private val selectedServerDao: SelectedServerDao,
    private val globalConfig: RemoteConfig,
) : ServerFeature {

    override fun observeSelectedServer(): Flow<Server?> =
        selectedServerDao.observeSelected().map { it?.toPlanFromRemote() }

    /**
     * Both lists are flows mapped from the DAOs' observeAll, so the mapping runs again on every
     * emission.
     */
    override val servers: Flow<List<Server>> =
        serverListDao.observeAll().map { it.toPlansFromRemote() }

    override val nodeServers: Flow<List<Server>> =
        serverNodeDao.observeAll().map { it.toPlansFromLocal() }

    override suspend fun loadServers(country: CountryTimeZones?, hasPremium: Boolean, invalidateCached: Boolean) {
        // NODE builds read from a separate route and never touch the server table.
        if (globalConfig.buildParams.flavorBuildType == FlavorBuildType.NODE) {
            // The fetch runs before the emptiness check, so a failed request throws even when
            // nodes are already stored.
            val response = serverListLoader.fetchResponseBody()
            // Once nodes are stored they are kept as they are and the selection is left alone; only
            // an empty store gets seeded and its first node selected.
            if (serverNodeDao.observeAll().first().isNotEmpty()) return
            val nodes = response.toLocalPlans()
            serverNodeDao.insertAll(nodes)
            // An empty response stores nothing and leaves nothing to select.
            val firstNode = nodes.firstOrNull() ?: return
            selectedServerDao.save(firstNode.toDetailFromLocal(), isFallback = false)
            return
        }
        // first() takes one snapshot of the table rather than observing it.
        val stored = serverListDao.observeAll().first()
        val favouriteIds = stored.filter { it.isFavorite }.map { it.id }.toSet()
        // The backend knows nothing of favourites, so the stored marks carry over to the fresh list.
        val fresh = serverListLoader.fetchServerList(country)
            .toPlansFromRaw(application)
            .map { it.copy(isFavorite = it.id in favouriteIds) }
        serverListDao.replaceAll(fresh)

        // Example: with server 7 selected, type premium, still in the fresh list and no premium,
        // stillValid is false and a fallback is chosen.
        val current = selectedServerDao.observeSelected().first()
        val stillValid = current != null && !invalidateCached &&
            fresh.any { it.id == current.id } &&
            (hasPremium || ServerType.fromValue(current.type) == ServerType.PUBLIC)
        if (stillValid) return
        // The best-server entry is preferred, then the first public server; if neither is listed,
        // the old selection is kept unchanged.
        val fallback = fresh.firstOrNull { it.id == BEST_SERVER_ID }
            ?: fresh.firstOrNull { ServerType.fromValue(it.type) == ServerType.PUBLIC }
            ?: return
        // isFallback is true only when an existing selection is being replaced, and false when
        // there was none.
        selectedServerDao.save(fallback, isFallback = current != null)
    }

    override suspend fun selectServer(id: Int) {
        // nodeServers lists nodes under their own (record) ids.
        val server = if (globalConfig.buildParams.flavorBuildType == FlavorBuildType.NODE) {
            // Nodes match on recordId and are converted to a ServerEntity before they are saved.
            serverNodeDao.observeAll().first().firstOrNull { it.recordId == id }?.toDetailFromLocal()
        } else {
            serverListDao.observeAll().first().firstOrNull { it.id == id }
        } ?: return
        selectedServerDao.save(server, isFallback = false)
    }

    override suspend fun setFavorite(id: Int, isFavorite: Boolean) {
        // The selected row is a separate copy, so it gets the same favourite mark when it is this
        // server; otherwise it would keep the old one.
        serverListDao.updateFavourite(id, isFavorite)
        val selected: ServerEntity = selectedServerDao.observeSelected().first() ?: return
        if (selected.id == id) selectedServerDao.save(selected.copy(isFavorite = isFavorite), isFallback = false)
    }

    private companion object {
        /** The backend's "best server" entry (see toPlanFromRaw). */
        const val BEST_SERVER_ID = 0
    }
}

package app.server

import android.app.Application
import app.mapper.toPlanFromRemote
import app.mapper.toPlansFromRaw
import app.mapper.toPlansFromRemote
import app.model.server.ServerEntity
import app.model.server.ServerListDao
import app.network.request.ServerListLoader
import app.push.SelectedServerDao
import geo.CountryTimeZones
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * ServerFeature over the backend list (ServerListLoader) and the Room tables server and
 * selected_server.
 */
class ServerFeatureImpl(
    private val application: Application,
    private val serverListLoader: ServerListLoader,
    private val serverListDao: ServerListDao,
    private val selectedServerDao: SelectedServerDao,
) : ServerFeature {

    override fun observeSelectedServer(): Flow<Server?> =
        selectedServerDao.observeSelected().map { it?.toPlanFromRemote() }

    override val servers: Flow<List<Server>> =
        serverListDao.observeAll().map { it.toPlansFromRemote() }

    override suspend fun loadServers(country: CountryTimeZones?, hasPremium: Boolean, invalidateCached: Boolean) {
        val stored = serverListDao.observeAll().first()
        val favouriteIds = stored.filter { it.isFavorite }.map { it.id }.toSet()
        // The backend knows nothing of favourites, so the stored marks carry over to the fresh list.
        val fresh = serverListLoader.fetchServerList(country)
            .toPlansFromRaw(application)
            .map { it.copy(isFavorite = it.id in favouriteIds) }
        serverListDao.replaceAll(fresh)

        val current = selectedServerDao.observeSelected().first()
        val stillValid = current != null && !invalidateCached &&
            fresh.any { it.id == current.id } &&
            (hasPremium || ServerType.fromValue(current.type) == ServerType.PUBLIC)
        if (stillValid) return
        val fallback = fresh.firstOrNull { it.id == BEST_SERVER_ID }
            ?: fresh.firstOrNull { ServerType.fromValue(it.type) == ServerType.PUBLIC }
            ?: return
        selectedServerDao.save(fallback, isFallback = current != null)
    }

    override suspend fun selectServer(id: Int) {
        val server = serverListDao.observeAll().first().firstOrNull { it.id == id } ?: return
        selectedServerDao.save(server, isFallback = false)
    }

    override suspend fun setFavorite(id: Int, isFavorite: Boolean) {
        serverListDao.updateFavourite(id, isFavorite)
        val selected: ServerEntity = selectedServerDao.observeSelected().first() ?: return
        if (selected.id == id) selectedServerDao.save(selected.copy(isFavorite = isFavorite), isFallback = false)
    }

    private companion object {
        /** The backend's "best server" entry (see toPlanFromRaw). */
        const val BEST_SERVER_ID = 0
    }
}

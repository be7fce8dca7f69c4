package app.persistent.dao

import app.model.server.ServerEntity as Server
import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.flow.Flow
import storage.ServerStorage

/**
 * Backs ServerStorage with serverListDao (table server), not serverNodeDao; members forward directly, so storage
 * rules live there.
 */
class SessionDaoDelegate(database: VpnDatabase) : ServerStorage {
    private val dao = database.serverListDao()
    private val database = database

    override val observeAll: Flow<List<Server>>
        get() = dao.observeAll()
    override suspend fun updateEnabled(id: Int, enabled: Boolean) = dao.updateFavourite(id, enabled)
    override suspend fun deleteById(id: Int) = dao.deleteById(id)
    override suspend fun insertAll(servers: List<Server>) = dao.insertAll(servers)
}

/*
 * Implements ServerNodeStorage by forwarding each member to the database's serverNodeDao; no logic
 * or caching happens here.
 */
package app.persistent.dao

import app.model.server.Server
import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.flow.Flow
import storage.ServerNodeStorage

class ServerDaoDelegate(database: VpnDatabase) : ServerNodeStorage {
    private val dao = database.serverNodeDao()
    private val database = database

    override val observeAll: Flow<List<Server>>
        get() = dao.observeAll
    /**
     * What happens for an id that does not exist is decided by serverNodeDao.
     */
    override suspend fun deleteById(id: Int) = dao.deleteById(id)
    override suspend fun insertAll(nodes: List<Server>) = dao.insertAll(nodes)
}

/*
 * Implements SelectedServerStorage by forwarding every member to the database's selectedServerDao,
 * so all storage behaviour comes from that DAO.
 */
package app.persistent.dao

import app.model.server.LastUsedServerState
import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.flow.Flow
import storage.SelectedServerStorage

class ProfileDaoDelegate(database: VpnDatabase) : SelectedServerStorage {
    private val dao = database.selectedServerDao()
    private val database = database

    /**
     * Each access reads the DAO's flow again; nothing is cached here.
     */
    override val observeAll: Flow<LastUsedServerState?>
        get() = dao.observeAll
    override suspend fun clearAll() = dao.clearAll()
    override suspend fun insert(counter: LastUsedServerState) = dao.insert(counter)
}

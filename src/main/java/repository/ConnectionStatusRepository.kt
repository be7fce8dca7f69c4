/*
 * Implements ConnectionStatusStorage by forwarding observe and save straight to the connection
 * status DAO, which is fetched once when the repository is built.
 */
package repository

import app.connection.ConnectionStatusStorage
import app.connection.entity.ConnectionStatus
import com.renleno.persistent.VpnLibraryDatabase
import kotlinx.coroutines.flow.Flow

class ConnectionStatusRepository(private val database: VpnLibraryDatabase) : ConnectionStatusStorage {
    private val dao = database.getConnectionStatusDao()

    override fun observe(): Flow<ConnectionStatus?> = dao.observeStatus()

    override fun save(connectionStatus: ConnectionStatus) = dao.saveStatus(connectionStatus)
}

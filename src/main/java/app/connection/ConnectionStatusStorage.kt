/*
 * Observes and saves the connection status, with the same shape as ConnectionStatusDao.
 */
package app.connection

import app.connection.entity.ConnectionStatus
import kotlinx.coroutines.flow.Flow

interface ConnectionStatusStorage {
    fun observe(): Flow<ConnectionStatus?>

    fun save(connectionStatus: ConnectionStatus)
}

/*
 * Observes and saves the stored ConnectionStatus; observed values are nullable.
 */
package app.connection

import app.connection.entity.ConnectionStatus
import kotlinx.coroutines.flow.Flow

interface ConnectionStatusDao {
    fun observeStatus(): Flow<ConnectionStatus?>

    fun saveStatus(connectionStatus: ConnectionStatus)
}

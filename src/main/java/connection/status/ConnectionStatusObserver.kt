/*
 * Passes status updates through to the repository and exposes its status flow either as is or
 * reduced to a connected flag.
 */
package connection.status

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import model2.ConnectionState

class ConnectionStatusObserver(
    private val repository: ConnectionStatusRepository
) {
    suspend fun updateStatus(connectionState: ConnectionState) {
        repository.updateStatus(connectionState)
    }

    fun observeConnected(): Flow<Boolean?> {
        // A null status is not Connected, so it maps to false; the flow never emits null.
        return repository.statusFlow().map { it is ConnectionState.Connected }
    }
    fun observeStatus(): Flow<ConnectionState?> {
        return repository.statusFlow()
    }
}

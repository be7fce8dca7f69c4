/*
 * Holds the VPN connection state and a count of connections, both as flows.
 */
package connection.status

import kotlinx.coroutines.flow.Flow
import model2.ConnectionState

interface ConnectionStatusRepository {
    fun statusFlow(): Flow<ConnectionState>

    suspend fun updateStatus(newState: ConnectionState)

    val connectionCountFlow: Flow<Int>
}

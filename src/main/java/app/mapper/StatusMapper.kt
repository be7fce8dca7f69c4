package app.mapper

import app.connection.entity.ConnectionStatus
import model2.ConnectionState

object StatusMapper {
    /** No stored row yet means nothing was ever connected: Disconnected. */
    fun toConnectionState(status: ConnectionStatus?): ConnectionState =
        if (status == null) {
            ConnectionState.Disconnected(protocol = null)
        } else {
            ConnectionState.create(
                code = status.connectionStatus,
                connectionId = status.connectionId,
                updatedAt = status.updatedAt,
                protocol = status.protocol
            )
        }

    fun toConnectionStatus(state: ConnectionState): ConnectionStatus =
        ConnectionStatus(
            connectionStatus = state.code,
            connectionId = state.connectionId,
            updatedAt = state.updatedAt,
            protocol = state.protocol
        )
}

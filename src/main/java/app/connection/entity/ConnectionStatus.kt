package app.connection.entity

import model2.VpnProtocol

/**
 * Row of `table_connection_status`; the status lives in row 1, `connectionStatus` is a
 * ConnectionState code.
 */
data class ConnectionStatus(
    val id: Int = 1,
    val connectionStatus: Int,
    val connectionId: Int,
    val updatedAt: Long,
    val protocol: VpnProtocol?,
)

/*
 * Converts a ConnectionState into the matching AppStatus, copying connectionId and updatedAt over
 * unchanged.
 */
package mapping

import model2.AppStatus
import model2.ConnectionState

/**
 * AuthFailed becomes Failed, both disconnect kinds collapse to Disconnected, and Disconnecting
 * becomes Unknown.
 */
fun ConnectionState.toResult(): AppStatus = when (this) {
    is ConnectionState.Connected ->     AppStatus.Connected(connectionId, updatedAt)
    is ConnectionState.Connecting -> AppStatus.Connecting(connectionId, updatedAt)
    is ConnectionState.Disconnected -> AppStatus.Disconnected(connectionId, updatedAt)
    is ConnectionState.AuthFailed ->  AppStatus.Failed(connectionId, updatedAt)
    is ConnectionState.ChangeServerDisconnected ->  AppStatus.Disconnected(connectionId, updatedAt)
    is ConnectionState.Disconnecting -> AppStatus.Unknown(connectionId, updatedAt)
}

package app.mapping.vpn

import connectionconfig.ConnectionConfig
import model.ConfigResponse

/**
 * Null premium or enabled become false.
 */
fun ConfigResponse.toDomainModel(): ConnectionConfig = ConnectionConfig(
    id,
    name,
    config,
    premium ?: false,
    enabled ?: false,
    preset
)

/**
 * Those fields map back as false, never null.
 */
fun ConnectionConfig.toEntity(): ConfigResponse = ConfigResponse(id, name, content, ovpnAvailable, xrayAvailable, orderId)

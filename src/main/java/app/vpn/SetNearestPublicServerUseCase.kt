package app.vpn

import app.server.ServerFeature
import app.server.ServerType
import kotlinx.coroutines.flow.first

/**
 * Selects the stored server marked nearest among the public ones; with none, the selection stays.
 */
class SetNearestPublicServerUseCase(
    private val serverFeature: ServerFeature,
) {
    suspend fun execute() {
        val nearest = serverFeature.servers.first()
            .firstOrNull { it.isNearest && it.type == ServerType.PUBLIC } ?: return
        serverFeature.selectServer(nearest.id)
    }
}

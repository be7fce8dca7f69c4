package app.push

import app.model.server.ServerEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO of table selected_server; its single row (id 1) holds the selected server as JSON.
 */
interface SelectedServerDao {
    fun observeSelected(): Flow<ServerEntity?>

    suspend fun save(server: ServerEntity, isFallback: Boolean)
}

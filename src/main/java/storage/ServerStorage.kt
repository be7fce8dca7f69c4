/*
 * Exposes all server rows as a flow, with suspending writes to toggle enabled, delete by id or
 * insert a batch.
 */
package storage

import app.model.server.ServerEntity
import kotlinx.coroutines.flow.Flow

/**
 * The stored server list (table server).
 */
interface ServerStorage {
    val observeAll: Flow<List<ServerEntity>>

    suspend fun updateEnabled(id: Int, enabled: Boolean)

    suspend fun deleteById(id: Int)

    suspend fun insertAll(servers: List<ServerEntity>)
}

package servernode

import app.model.server.ServerNodeEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO of table server_node, the node flavor's server list (one row per node).
 */
interface ServerNodeDao {
    fun observeAll(): Flow<List<ServerNodeEntity>>

    suspend fun insertAll(nodes: List<ServerNodeEntity>)
}

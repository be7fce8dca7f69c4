package app.model.server

import kotlinx.coroutines.flow.Flow

/**
 * DAO of table server, the stored server list.
 */
interface ServerListDao {
    fun observeAll(): Flow<List<ServerEntity>>

    /** Replaces the whole stored list in one transaction. */
    suspend fun replaceAll(servers: List<ServerEntity>)

    suspend fun updateFavourite(id: Int, isFavourite: Boolean)

    suspend fun deleteById(id: Int)

    /** Adds the servers, replacing stored rows with the same id. */
    suspend fun insertAll(servers: List<ServerEntity>)
}

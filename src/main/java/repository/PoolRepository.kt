package repository

import server.ServerProfile

/**
 * The active pool: the few config-pool nodes the app keeps ready to connect to.
 */
interface PoolRepository {
    /** Picks new nodes from the stored pool payload; true when at least one was stored. */
    suspend fun refreshActivePool(): Boolean

    /** The stored active pool, refreshed once when empty; null when it stays empty. */
    suspend fun loadActivePool(): List<ServerProfile>?
}

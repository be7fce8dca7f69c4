/*
 * Reads configs as Flows, one config possibly null, and inserts them or deletes them by order id
 * through suspend calls.
 */
package connectionstore

import kotlinx.coroutines.flow.Flow
import model.ConfigResponse

/**
 * The connection_config rows.
 */
interface KeyRepository {
    fun getAll(): Flow<List<ConfigResponse>>

    fun getById(id: String): Flow<ConfigResponse?>

    suspend fun deleteByOrderId(orderId: String)

    suspend fun insert(configResponse: ConfigResponse): Long
}

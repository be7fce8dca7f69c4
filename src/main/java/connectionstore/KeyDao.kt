/*
 * Writes and deletes ConfigResponse rows through suspend calls, and reads them as Flows, one row
 * possibly null.
 */
package connectionstore

import kotlinx.coroutines.flow.Flow
import model.ConfigResponse

interface KeyDao {
    suspend fun insert(keys: ConfigResponse): Long

    fun getAllConfigs(): Flow<List<ConfigResponse>>

    fun getConfigById(id: String): Flow<ConfigResponse?>

    suspend fun deleteById(id: String)

    suspend fun deleteByOrderId(orderId: String)
}

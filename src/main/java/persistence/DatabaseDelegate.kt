/*
 * Implements VpnRepository by forwarding each call unchanged to one DAO, which is obtained from
 * the database once when the delegate is constructed, so saving, clearing, key lookup and the
 * observed list all share it.
 */
package persistence

import com.brivofen.persistent.VpnDatabase
import data.exceptions.VpnRepository
import kotlinx.coroutines.flow.Flow
import models.AppException

internal class DatabaseDelegate(private val database: VpnDatabase) : VpnRepository {

    private val dao = database.ralleVelDao()

    override suspend fun save(exception: AppException) {
        dao.save(exception)
    }

    override suspend fun clearAll() {
        dao.clearAll()
    }

    override fun observeAll(): Flow<List<AppException>> {
        return dao.observeAll()
    }

    override suspend fun findByKey(key: String): AppException? {
        return dao.findByKey(key)
    }
}

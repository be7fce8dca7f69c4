/*
 * Implements PushStorage by handing each read, save and clear straight to the database's
 * push-persistent DAO, with no state of its own.
 */
package app.push.storage

import app.push.PushStorage
import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.flow.Flow
import push.persistent.PushPersistent

/**
 * Keeps the single push_persistent row of the app's database.
 */
class PushStorageImpl(database: VpnDatabase) : PushStorage {
    private val dao = database.pushPersistentDao()

    override fun get(): Flow<PushPersistent?> = dao.get()

    override suspend fun save(token: PushPersistent) = dao.insert(token)

    override suspend fun clear() = dao.deleteAll()
}

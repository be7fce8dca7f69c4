/*
 * Stores PushPersistent records: observe one as a flow, insert one, or delete all.
 */
package push

import kotlinx.coroutines.flow.Flow
import push.persistent.PushPersistent

interface PushPersistentDao {
    suspend fun deleteAll()

    suspend fun insert(token: PushPersistent)

    fun get(): Flow<PushPersistent?>
}

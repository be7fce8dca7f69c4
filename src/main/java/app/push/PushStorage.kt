package app.push

import kotlinx.coroutines.flow.Flow
import push.persistent.PushPersistent

/**
 * The push token last registered with the backend, with the locale and geo it was sent with.
 */
interface PushStorage {
    fun get(): Flow<PushPersistent?>

    suspend fun save(token: PushPersistent)

    suspend fun clear()
}

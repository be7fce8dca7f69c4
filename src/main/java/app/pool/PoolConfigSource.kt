package app.pool

import kotlinx.coroutines.flow.Flow

/**
 * The stored config pool payload and the ranges that time its remote refresh; implemented by
 * PoolConfigManager.
 */
interface PoolConfigSource {
    fun setDelayRange(value: Pair<Long, Long>)

    fun getDelayRange(): Pair<Long, Long>

    fun setExpirationRange(value: Pair<Long, Long>)

    fun getExpirationRange(): Pair<Long, Long>

    fun loadRemoteConfig()

    suspend fun refreshRemoteConfig()

    suspend fun resetToDefault()

    fun observeActivePool(): Flow<String?>
}

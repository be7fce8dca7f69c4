package configpool

import kotlinx.coroutines.flow.Flow

/**
 * The config pool as the app host drives it at start; implemented by app.pool.PoolConfigManager.
 */
interface ConfigPoolManager {
    fun configPoolFlow(): Flow<*>

    fun fetchPoolFlow(): Flow<*>
}

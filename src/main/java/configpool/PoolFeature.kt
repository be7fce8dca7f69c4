package configpool

/**
 * The config pool's timing ranges (delay between fetches, config expiration) as the debug panel
 * reads and overrides them; implemented by app.pool.PoolConfigManager.
 */
interface PoolFeature {
    fun getDelayRange(): Pair<Long, Long>

    fun setDelayRange(value: Pair<Long, Long>)

    fun getExpirationRange(): Pair<Long, Long>

    fun setExpirationRange(value: Pair<Long, Long>)
}

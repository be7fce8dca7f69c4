/*
 * Serves both PoolFeature and PoolRegistry from one PoolInteractor by passing each call to the
 * interactor method of the same name. Results come back unchanged, so any caching, persistence or
 * ordering belongs to the interactor.
 */
package app.policy.bridge

import Dc.r_2
import app.policy.interactor.PoolInteractor
import configpool.PoolFeature
import configpool.PoolRegistry

class PoolAdapter(
    private val poolInteractor: PoolInteractor,
) : PoolFeature, PoolRegistry {

    /**
     * The return type is inferred from the interactor's fetchPool, so changing that type changes
     * this override too.
     */
    override suspend fun fetchPool() =
        poolInteractor.fetchPool()

    override fun currentPool(): r_2? =
        poolInteractor.currentPool()

    override fun applyPool(value: r_2) {
        poolInteractor.applyPool(value)
    }

    override fun clearPool() {
        poolInteractor.clearPool()
    }

    override suspend fun loadPool() =
        poolInteractor.loadPool()

    /**
     * The return type is inferred here as well, so it follows the interactor's savedPool.
     */
    override fun savedPool() =
        poolInteractor.savedPool()

    override fun savePool(value: r_2) {
        poolInteractor.savePool(value)
    }

    override suspend fun refreshPool() {
        poolInteractor.refreshPool()
    }

    override suspend fun syncPool() {
        poolInteractor.syncPool()
    }
}

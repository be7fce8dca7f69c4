package sources

import app.pool.PoolConfigManager
import app.pool.PoolConfigSource
import configpool.ConfigPoolManager
import configpool.PoolFeature
import feature.auth.remote.S3TextFetcher
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * The config pool: one manager answers as the pool source, the pool manager and the pool feature.
 */
val sourceBindingsModule = module {
    single { S3TextFetcher(get()) }
    single { PoolConfigManager(get(), androidContext(), get(), get(), get(), get()) } binds
        arrayOf(PoolConfigSource::class, ConfigPoolManager::class, PoolFeature::class)
}

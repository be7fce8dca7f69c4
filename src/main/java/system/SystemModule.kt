/*
 * Registers the update check's parser, fetcher and feature as Koin singletons. The feature's two
 * constructor arguments are resolved from the graph by type.
 */
package system

import app.endpoint.EndpointFetcher
import app.payload.PayloadParser
import app.update.AppUpdateFeature
import app.update.AppUpdateFeatureImpl
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * The app's update check.
 */
val systemModule = module {
    singleOf(::PayloadParser)
    singleOf(::EndpointFetcher)
    single<AppUpdateFeature> { AppUpdateFeatureImpl(get(), get()) }
}
